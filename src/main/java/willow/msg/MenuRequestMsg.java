package willow.msg;

public class MenuRequestMsg extends Msg {

  private String config_url;

  public MenuRequestMsg(String config_url) {
    this.config_url = config_url;
  } // end of constructor

  /**
   * Returns the string passed in, unchanged; its URL syntax is never checked here.
   */
  public String getUrl() {
    return config_url;
  }
}
// end of MenuRequestMsg
