package willow.msg;

// Message to connect to Willow server.

public class ConnectMsg extends Msg {

  protected String config_path;

  /**
   * config_path is stored as given; no null check is made.
   */
  public ConnectMsg(String config_path) {
    this.config_path = config_path;
  } // end of constructor

  public String getConfigPath() {
    return config_path;
  }

}
