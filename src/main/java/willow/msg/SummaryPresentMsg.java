package willow.msg;

// Message specifying a request for summary records from the backend.

public class SummaryPresentMsg extends PresentMsg {

  /**
   * Adds no state; only its type distinguishes it from other PresentMsg kinds.
   */
  public SummaryPresentMsg(int request, boolean is_abbrev) {
    super(request, is_abbrev);
  }

}
