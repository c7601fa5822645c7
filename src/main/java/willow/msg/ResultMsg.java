package willow.msg;

// Abstract message containing a result record from the backend

public abstract class ResultMsg extends Msg {

  protected int which;
  protected String value;

  /**
   * Both fields are fixed at construction; subclasses add only their type.
   */
  public ResultMsg(int which, String value) {

    this.which = which;
    this.value = value;

  } // end of constructor

  public int getWhich() {
    return which;
  }

  public String getValue() {
    return value;
  }

}
