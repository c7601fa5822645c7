package willow.msg;

// Message containing a summary record from the backend.

public class SummaryResultMsg extends ResultMsg {

  /**
   * Adds no state; the type marks the ResultMsg as a summary record.
   */
  public SummaryResultMsg(int which, String value) {
    super(which, value);
  }

}
