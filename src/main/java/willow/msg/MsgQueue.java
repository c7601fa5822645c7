package willow.msg;

/**
 * FIFO linked through Msg.next; every access is synchronized on the queue.
 */
public class MsgQueue {

  Msg head;
  Msg tail;

  public MsgQueue() {
  }

  public MsgQueue(Msg first) {
    tail = first;
    head = first;
    // Clears any link left over from an earlier chain.
    head.setNext(null);
  }

  public synchronized void enqueue(Msg item) {
    if (head == null) { // empty queue
      tail = item;
      head = item;
    } else {
      tail.setNext(item);
      tail = item;
    }
  } // end of enqueue()

  public synchronized Msg dequeue() {
    if (head == null) { // empty queue
      return null;
    } else if (head == tail) { // singleton
      Msg item = head;
      tail = null;
      head = null;
      return item;
    } else { // general case
      Msg item = head;
      head = head.getNext();
      return item;
    }
  } // end of dequeue()

  public synchronized Msg getFirst() {
    return head;
  }
}
// end of MsgQueue class
