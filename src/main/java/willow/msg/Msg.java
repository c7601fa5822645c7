/*
 * Base for messages; next chains each one inside a MsgQueue.
 */
package willow.msg;

public abstract class Msg {
  Msg next;

  void setNext(Msg next) {
    this.next = next;
  }

  Msg getNext() {
    return next;
  }
}
