package willow.msg;

// Message specifying a request for full documents from the backend.

public class FullPresentMsg extends PresentMsg {

  /**
   * Adds no state; only its type distinguishes it from other PresentMsg kinds.
   */
  public FullPresentMsg(int request, boolean is_abbrev) {
    super(request, is_abbrev);
  }

} // end of FullPresentMsg
