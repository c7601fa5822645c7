package willow.msg;

// Message with a text copyright message from from back end.

public class CopyrightInfoMsg extends InfoMsg {

  private String text;

  /**
   * Text is stored as given and returned unchanged by getCopyright.
   */
  public CopyrightInfoMsg(String text) {
    this.text = text;
  } // end of constructor

  public String getCopyright() {
    return text;
  }
}
