package willow.msg;

// Message containing a title from the backend

public class TitleResultMsg extends ResultMsg {

  /**
   * Adds no state; the type marks the ResultMsg as a title.
   */
  public TitleResultMsg(int which, String value) {

    super(which, value);
  }
}
