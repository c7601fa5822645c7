package willow.msg;

// Message with a message to be sent to the front end to be popped
// up as a warning dialog;

public class WarningMessageMsg extends MessageMsg {

  /**
   * Adds no state; only its type distinguishes it from other MessageMsg kinds.
   */
  public WarningMessageMsg(String text) {
    super(text);
  }
}
