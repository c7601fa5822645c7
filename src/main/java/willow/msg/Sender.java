package willow.msg;

// Class to send a Msg off to a MsgDispatcher.

public class Sender implements Runnable {

  Thread runner;
  MsgDispatcher client;
  MsgQueue q = new MsgQueue();

  public Sender(MsgDispatcher client) {
    this.client = client;
  }

  // Send a message asynchronously
  public void send(Msg msg) {
    // Each send starts its own thread, which dequeues one message, so every enqueue is matched by
    // one dequeue.
    q.enqueue(msg);
    runner = new Thread(this);
    runner.start();
  }

  // Send a message synchronously
  public void sendSynchronized(Msg msg) {
    // Runs on the caller's thread and bypasses the queue.
    client.dispatchMsg(msg);
  }

  // the following is actually run in a separate thread
  public void run() {
    client.dispatchMsg(q.dequeue());
  }
}
// end of Sender class
