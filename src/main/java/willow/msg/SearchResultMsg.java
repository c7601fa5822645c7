package willow.msg;

// Message containing a result record from the backend

public class SearchResultMsg extends ResultMsg {
  
  protected int howmany;

  /**
   * howmany is returned by getNumResults; which and value are kept by ResultMsg.
   */
  public SearchResultMsg(int which, int howmany, String value) {

    super(which, value);
    this.howmany = howmany;

  } // end of constructor

  public int getNumResults() {
    return howmany;
  }
}
