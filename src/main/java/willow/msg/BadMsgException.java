package willow.msg;

// Exception while constructing a message;

public class BadMsgException extends Exception {

  /**
   * Package-private, so only willow.msg classes can throw it.
   */
  BadMsgException(String msg) {
    super(msg);
  }
}
