/*
 * Callback that Sender hands each message to, directly or threaded.
 */
package willow.msg;

public interface MsgDispatcher {
  public void dispatchMsg(Msg m);
}
