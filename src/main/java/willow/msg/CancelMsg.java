package willow.msg;

// Message to cancel any currently executing search.

public class CancelMsg extends Msg {
}
