package willow.msg;

// Abstract message specifying a present request from the backend

public abstract class PresentMsg extends Msg {

  protected int request;
  protected boolean is_abbrev = false;

  public PresentMsg(int request, boolean is_abbrev) {
    this.request = request;
    this.is_abbrev = is_abbrev;
  }

  /**
   * This form leaves is_abbrev false; TitlePresentMsg uses it.
   */
  public PresentMsg(int request) {
    this.request = request;
  }

  public int getRequest() {
    return request;
  }

  public boolean isAbbrev() {
    return is_abbrev;
  }
}
