package willow.msg;

// Abstract message with a message to be sent to the front end.

public abstract class MessageMsg extends Msg {

  protected String text;

  /**
   * Subclasses add no state; their type alone tells them apart.
   */
  public MessageMsg(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
