package willow.msg;

// Message containing a document record from the backend.

public class FullResultMsg extends ResultMsg {

  /**
   * Adds no state; the type marks the ResultMsg as a full record.
   */
  public FullResultMsg(int which, String value) {
    super(which, value);
  }

} // end of FullResultMsg
