package willow.backend;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import willow.db_config.ConfigException;
import willow.db_config.DatabaseConfig;
import willow.db_config.DatabaseMenu;
import willow.msg.BrowseRequestMsg;
import willow.msg.BrowseResultMsg;
import willow.msg.CancelMsg;
import willow.msg.ConnectMsg;
import willow.msg.ConnectedMsg;
import willow.msg.CopyrightInfoMsg;
import willow.msg.DbInfoMsg;
import willow.msg.DisconnectMsg;
import willow.msg.ErrorMessageMsg;
import willow.msg.FullPresentMsg;
import willow.msg.FullResultMsg;
import willow.msg.MenuInfoMsg;
import willow.msg.MenuRequestMsg;
import willow.msg.Msg;
import willow.msg.MsgDispatcher;
import willow.msg.MsgQueue;
import willow.msg.PresentMsg;
import willow.msg.SearchMsg;
import willow.msg.SearchResultMsg;
import willow.msg.Sender;
import willow.msg.SummaryPresentMsg;
import willow.msg.SummaryResultMsg;
import willow.msg.TitlePresentMsg;
import willow.msg.TitleResultMsg;
import willow.msg.UpdateMessageMsg;
import willow.msg.WarningMessageMsg;

/**
 * The intermediate object between some client (a Connection) and a
 * remote launderer which talks to a database backend.  The Connection
 * object manages this object.  This object manages a socket to the
 * remote launderer and keeps track of possible multiple client activities
 * per DB connection (such as multiple SearchUIs/Sessions).
 * one UI or connection can be interfaced to a single DataBaseConnection.
 *
 * Messages destined for the connected UI are dispatched to the UI using
 * the Sender.
 */
public
class DatabaseConnection implements MsgDispatcher, PDUDispatcher {
	/**
	 * The launderer's address comes from the database config in doConnectMsg, not from this
	 * constant.
	 */
	private static final int LAUNDRY_PORT = 3030;

	private DatabaseMenu menu;
	private DatabaseConfig db;
	private Socket sock;
	private DataInputStream from_db;
	private DataOutputStream to_db;
	private Listener listener;
	private MsgQueue q = new MsgQueue();
	private Sender sender;

	/**
	 * The conn object should have an instance of this object.
	 * UI should get messages destined for the UI/Cow/etc., by
	 * means of the client argument.
	 */
	public DatabaseConnection(MsgDispatcher client) {
		// Every message bound for the UI goes through this Sender, including errors raised while
		// handling a PDU.
		sender = new Sender(client);
	}

	/**
	 * Messages created in calling UI and intended for this object
	 * are directed to this method from the UI using a Sender.
	 */
	public synchronized void dispatchMsg(Msg msg) {
		if (msg instanceof MenuRequestMsg) {
			doMenuRequest((MenuRequestMsg) msg);
		} else if (msg instanceof ConnectMsg) {
			doConnectMsg((ConnectMsg) msg);
		} else if (msg instanceof DisconnectMsg) {
			doDisconnectMsg((DisconnectMsg) msg);
		} else if (msg instanceof CancelMsg) {
			doCancelMsg((CancelMsg) msg);
		} else if (msg instanceof PresentMsg) {
			doPresentMsg((PresentMsg) msg);
		} else if (msg instanceof SearchMsg) {
			doSearchMsg((SearchMsg) msg);
		} else if (msg instanceof BrowseRequestMsg) {
			doBrowseRequestMsg((BrowseRequestMsg) msg);
		} else {
			error("INTERNAL: Unknown message type received by DatabaseConnection:" + msg.getClass().getName());
		}
	}

	/**
	 * Messages from remote launderer (such things as connect success, error yadayada)
	 * which are intended for the UI are packages into messages and sent to
	 * the client object using the Sender.
	 */
	public synchronized void dispatchPDU(PDU pdu) {
		if (pdu instanceof ConnectedPDU) {
			sender.send(new ConnectedMsg());
		} else if (pdu instanceof ErrorPDU) {
			doErrorPDU((ErrorPDU) pdu);
		} else if (pdu instanceof InfoPDU)  {
			doInfoPDU((InfoPDU) pdu);
		} else if (pdu instanceof RecordPDU) {
			// RECORD and TITLE replies each complete the present at the head of the queue. That
			// present is removed, and the next waiting one, if any, is sent.
			RecordPDU rpdu = (RecordPDU) pdu;
			if (rpdu.getIsSummary()) {
				sender.send(new SummaryResultMsg(rpdu.getRecordNum(), rpdu.getRecord()));
			} else {
				sender.send(new FullResultMsg(rpdu.getRecordNum(), rpdu.getRecord()));
			}
			// Get the next present out of the queue
			if (q.dequeue() != null)
				reallyDoPresent((PresentMsg) q.getFirst());
		} else if (pdu instanceof StatsPDU) {
			// A STATS reply carries the result set id and hit count for a finished search.
			StatsPDU spdu = (StatsPDU) pdu;
			sender.send(new SearchResultMsg(spdu.getResultsId(),spdu.getNumResults(), spdu.getText()));
		} else if (pdu instanceof TitlePDU) {
			TitlePDU tpdu = (TitlePDU) pdu;
			sender.send(new TitleResultMsg(tpdu.getTitleNum(), tpdu.getTitle()));
			// Get the next present out of the queue
			if (q.dequeue() != null)
				reallyDoPresent((PresentMsg) q.getFirst());
		} else if (pdu instanceof BrowseResultPDU) {
			BrowseResultPDU bpdu = (BrowseResultPDU) pdu;
			sender.send(new BrowseResultMsg(bpdu.getRefNum(), bpdu.getLinePos(), bpdu.getData()));
		} else {
			error("INTERNAL: Unknown PDU type received by DatabaseConnection:" + pdu.getClass().getName());
		}
	} // dispatchPDU()

	/**
	 * PDU error handling
	 */
	public void error(String s) {
		sender.send(new ErrorMessageMsg(s));
	}

	/** 
	 * Handle a user's request for the menu.cfg file.
	 */
	private void doMenuRequest(MenuRequestMsg msg) {
		// Progress text is shown before the URL read, which may block.
		sender.send(new UpdateMessageMsg("Reading menu configuration file"));
		try {
			// The menu field is replaced only when the file loads. On any failure the previous
			// menu stays.
			menu = new DatabaseMenu(msg.getUrl());
			sender.send(new MenuInfoMsg(menu));
		} catch (MalformedURLException e) {
			error("Malformed or Invalid menu URL");
		} catch (ConfigException e) {
			error("INTERNAL:\n" + e);
		} catch (IOException e) {
			error("Could not open configuration menu URL");
		} 
	}

	/** 
	 * Handle a user's message to connect with the remote launderer.
	 * This includes connecting to the launderer, sending a DB config
	 * file URL to the laudnerer and telling the cow result
	 * information about the config file.
	 */
	private void doConnectMsg(ConnectMsg msg) {
		URL url = null;
		PDU pdu = null;

		sender.send(new UpdateMessageMsg("Reading db configuration file"));
		try {
			// The URL is built first, so a malformed path is reported before any network work.
			url = new URL(msg.getConfigPath());
			db = new DatabaseConfig(url);
			sender.send(new DbInfoMsg(db));
			
			sender.send(new UpdateMessageMsg("Launching remote driver"));
			// opener reports its own failure and returns null. Returning here means no Listener is
			// started and no CONNECT is sent.
			sock = opener(db.getDriverHost(),db.getDriverPort());
			if (sock == null)
				return;
			from_db = new DataInputStream(sock.getInputStream());
			to_db = new DataOutputStream(sock.getOutputStream());
		} catch (MalformedURLException e) {
			error("Malformed or invalid configuration URL");
			return;
		} catch (ConfigException e) {
			error("INTERNAL:\n" + e);
			return;
		} catch (IOException e) {
			error("Could not open configuration url.");
			return;
		} 

		// Begin listening for remote launderer messages
		listener = new Listener(this, from_db);

		// Send connect PDU to launderer
		pdu = new ConnectPDU(db);
		// The Listener above already reads on its own thread, so the CONNECTED or ERROR reply
		// reaches dispatchPDU asynchronously.
		try {
			pdu.write(to_db);
		} catch (IOException e) {
			error("Problem writing CONNECT to driver: " + e);
		}
		sender.send(new UpdateMessageMsg("Connecting to database host"));

	}


	/**
	 * The listener is stopped before the socket is closed, so the closed stream is not reported to
	 * the UI as a read error. A failure to close is ignored because the connection is being
	 * dropped.
	 */
	private void doDisconnectMsg(DisconnectMsg msg) {
		// Make sure we stop listening for remote PDUs
		listener.stop();
		PDU pdu = new DisconnectPDU();

		try {
		    pdu.write(to_db);
		} catch (IOException e) {
		    error("Problem writing DISCONNECT to driver: " + e);
		}
		try {
			sock.close();
		} catch (IOException e) {}
	}

	/**
	 * CANCEL is sent without waiting for any reply.
	 */
	private void doCancelMsg(CancelMsg msg) {
		PDU pdu = new CancelPDU();
		try {
			pdu.write(to_db);
		} catch (IOException e) {
			error("Problem writing CANCEL to driver: " + e);
		}
	}

	/**
	 * Handle a present request from the associated UI.
	 * We use a queue to do this so that each present request gets mapped
	 * correctly to a record request (TITLES, FULLS, SUMMARIES).
	 * Multiple simultaneous present commands for different record types
	 * will occur incorrectly with this code.
	 */
	private void doPresentMsg(PresentMsg msg) {
		// The present is sent at once only when none is outstanding. It is queued either way, so
		// the head of the queue is always the request awaiting a reply.
		if (q.getFirst() == null) 
			reallyDoPresent(msg);
		q.enqueue(msg);
	}

	// Here we really send the PDU to fullfill the present.  The queue
	// used in doPresentMsg() is used in dispatchPDU() - on RECORD or
	// TITLE PDUs to dequeue and then call reallyDoPresent(), if there
	// are more present requests waiting.
	private void reallyDoPresent(PresentMsg msg) {
		PDU pdu = null;

		// getFirst() yields null once the queue is drained, and then nothing is sent.
		if (msg == null)
			return;
		if (msg instanceof TitlePresentMsg) {
			pdu = new TitleReqPDU(msg.getRequest());
		} else if (msg instanceof SummaryPresentMsg) {
			// Summaries send no field list. Fulls send the list that doInfoPDU loaded into the
			// config from a FIELDS_INFO reply.
			pdu = new RecordReqPDU(msg.getRequest(), true, msg.isAbbrev(), null);
		} else if (msg instanceof FullPresentMsg) {
			pdu = new RecordReqPDU(msg.getRequest(), false, msg.isAbbrev(), db.getDisplayFieldsList());
		}

		try {
			pdu.write(to_db);
		} catch (IOException e) {
			error("Problem writing PRESENT to driver: " + e);
		}
	}

	private void doSearchMsg(SearchMsg msg) {
		PDU pdu = new SearchPDU(msg.getSearch());

		try {
			pdu.write(to_db);
		} catch (IOException e) {
			error("Problem writing SEARCH to driver: " + e);
		}
	}

	private void doBrowseRequestMsg(BrowseRequestMsg msg) {
		PDU pdu = new BrowseRequestPDU(msg);

		try {
			pdu.write(to_db);
		} catch (IOException e) {
			error("Problem writing BROWSE_REQUEST to driver: " + e);
		}
	}


	/**
	 * Maps error subtypes to UI severity: MISC, DEAD and PROT_VERS become errors, BAD_SEARCH and
	 * WARNING become warnings, and UPDATE becomes progress text.
	 */
	private void doErrorPDU(ErrorPDU pdu) {
		switch (pdu.getType())
		{
			case PDU.MISC: sender.send(new ErrorMessageMsg(pdu.getText())); break;
			case PDU.BAD_SEARCH: sender.send(new WarningMessageMsg(pdu.getText())); break;
			case PDU.DEAD: sender.send(new ErrorMessageMsg(pdu.getText())); break;
			case PDU.UPDATE: sender.send(new UpdateMessageMsg(pdu.getText())); break;
			case PDU.WARNING: sender.send(new WarningMessageMsg(pdu.getText())); break;
			case PDU.PROT_VERS: sender.send(new ErrorMessageMsg(pdu.getText())); break;
			default: error("INTERNAL: Unknown PDU error-subtype received by DatabaseConnection:" + pdu.getType());
		}
	}

	private void doInfoPDU(InfoPDU pdu) {
		if (pdu.getType() == PDU.FIELDS_INFO) {
			db.initDisplayFields(pdu.getFieldsCount(), pdu.getData());
		} else {
			sender.send(new CopyrightInfoMsg(pdu.getText()));
		}
	}

	/**
	 * Make the initial socket to the remote launderer.
	 * @param host String specifying hostname or IP address of the remote laudneter.
	 * @param port String specifying the port of the remote launderer.
	 */
	private Socket opener(String host, String port) {
		Socket s = null;

		try {
			s = new Socket(host, Integer.parseInt(port));
		} catch (IOException e) {
			error("Unable to connect to launderer: '" + host + "'");
		}
		return s;
	}


}
