package willow.msg;

// Message with a message to be sent to the front end to be put in
// update area.

public class UpdateMessageMsg extends MessageMsg {

  /**
   * Adds no state; only its type distinguishes it from other MessageMsg kinds.
   */
  public UpdateMessageMsg(String text) {
    super(text);
  }
}
