package willow.msg;

// Message specifying a request for titles from the backend.

public class TitlePresentMsg extends PresentMsg {

  /**
   * Title requests have no abbreviated form, so is_abbrev stays false.
   */
  public TitlePresentMsg(int request) {
    super(request);
  }

} // end of TitlePresentMsg
