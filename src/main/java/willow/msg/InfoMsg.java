package willow.msg;

// Message with database info from from back end; result of connection.

public class InfoMsg extends Msg {
}
