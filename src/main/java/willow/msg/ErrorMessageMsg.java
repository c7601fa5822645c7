package willow.msg;

// Message with an error message to be sent to the front end.

public class ErrorMessageMsg extends MessageMsg {

  /**
   * Adds no state; only its type distinguishes it from other MessageMsg kinds.
   */
  public ErrorMessageMsg(String text) {
    super(text);
  }
}
