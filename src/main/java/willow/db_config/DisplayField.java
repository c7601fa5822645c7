package willow.db_config;

// Class holding information about what fields should be displayed in
// searches.

public class DisplayField {
  private boolean is_default;
  private String short_name;
  private String long_name;

  /**
   * Values are stored as given and cannot change after construction.
   */
  public DisplayField(boolean is_default, String short_name, String long_name) {
    this.is_default = is_default;
    this.short_name = short_name;
    this.long_name = long_name;
  } // end of DisplayField constructor

  boolean isDefault() {
    return is_default;
  }

  String getShortName() {
    return short_name;
  }

  String getLongName() {
    return long_name;
  }

} // end of DisplayField class
