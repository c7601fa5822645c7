package willow.msg;

// Message from the front end to disconnect from server and exit.

public class DisconnectMsg extends Msg {
}
