package willow.msg;

// Confirmation from back end that connection has been established.

public class ConnectedMsg extends Msg {
}
