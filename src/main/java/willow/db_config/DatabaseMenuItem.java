/*
 * Holds one menu entry's tag, display label and info blurb; toString returns the label, which may
 * be null, so tree nodes show it.
 */
package willow.db_config;

public class DatabaseMenuItem {

  private String tag;
  private String label;
  private String blurb;

  public DatabaseMenuItem(String tag, String label, String blurb) {
    this.tag = tag;
    this.label = label;
    this.blurb = blurb;
  }

  public String getTag() {
    return tag;
  }

  public String getLabel() {
    return label;
  }

  public String getInfo() {
    return blurb;
  }

  public String toString() {
    return getLabel();
  }
}

// end of DatabaseMenuItem
