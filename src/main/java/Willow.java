/*
 * Runs the client. The constructor loads serialized preferences from the user's home directory,
 * builds the GUI and a DatabaseConnection wrapped by a Sender, and asks for the menu at the
 * configured URL. GUI actions arrive through the userCommand overloads, keyed by the int
 * constants, and become outgoing messages. Replies come back through dispatchMsg and the do*
 * handlers, which update the GUI state and the caches. The summaries cache, the title and browse
 * counters and the pending-save fields are shared by both sides, and each userCommand overload and
 * dispatchMsg is synchronized on this object.
 */
import javax.swing.JOptionPane;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import willow.backend.DatabaseConnection;
import willow.backend.Search;
import willow.browse.BrowseChunk;
import willow.browse.BrowseInfo;
import willow.db_config.DatabaseConfig;
import willow.db_config.SearchField;
import willow.msg.BadMsgException;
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
import willow.msg.MessageMsg;
import willow.msg.Msg;
import willow.msg.MsgDispatcher;
import willow.msg.ResultMsg;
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
 *
 * Top level object class for Willow application.
 *
 **/


public class Willow implements MsgDispatcher {

    private static String APP_TITLE = "Java Willow";
    private static String DEFAULT_CONFIG_URL =
			"http://config.example/willow-config/db-config.java";
    private static String PREFS_FILE_NAME = "JavaWillow.prefs";

    /**
     * These are command codes for the userCommand overloads; QUIT also serves as the exit code
     * that makes exit write the preferences.
     */
    final static int QUIT = 0;
    final static int SEARCH = 1;
    final static int CANCEL = 2;
    final static int HELP = 3;
    final static int DATABASE = 4;
    final static int TITLES = 5;
    final static int SELECT = 6;
    final static int RETRIEVE = 7;
    final static int DISCONNECT = 8;
    final static int BROWSE_INIT= 9;
    final static int BROWSE_CHAR = 10;
    final static int BROWSE_NUM = 11;
    final static int ABBREV_CHANGE = 12;
    final static int SAVE_SUMM = 13;


    /**
     * error and warning check this for null before using it as a dialog parent.
     */
    static GUI gui;

    Vector	 search_fields;
    Vector       limit_fields;

    Sender       sender;
    DatabaseConfig db;
    BrowseInfo   list_info;
    /**
     * This holds the ref number of the HEADER browse request still awaiting its reply, or -1 when
     * none is outstanding; doBrowse matches replies against it.
     */
    int          incoming_browse_header = -1;

    int          full_count;

    /**
     * This counts FullPresentMsg replies still expected for the current RETRIEVE; the full-record
     * page is built when it reaches zero.
     */
    int          pending_fulls;
    /**
     * This counts summaries requested for a SAVE_SUMM that have not yet arrived; while it is
     * non-zero, doResult routes arriving summaries to the save instead of the display.
     */
    int          pending_summs;
    int          summs_to_save[];
    String       save_summs_where;

    /**
     * FullResultMsg replies are collected here until the whole batch is in, then cleared after
     * display.
     */
    Vector       fulls = new Vector (30, 30);
    // summary records, indexed by result number
    Vector       summaries = new Vector (30, 30);

    DatabaseConnection  connection;

    UserPrefs    prefs;

    int	  num_results;
    /**
     * title_count is the highest title number requested so far; title_goal is the last number in
     * the current batch, reset to 0 once that title arrives.
     */
    int	  title_count;
    int	  title_goal;
    /**
     * This is incremented before each browse request; doBrowse drops replies whose ref number is
     * older than most_recently_received.
     */
    int	  browse_ref_num;
    int   most_recently_received;


    public Willow () {
	// The path is user.home plus the separator plus the file name, the same path exit writes to.
	String prefs_name = new StringBuffer()
	    .append (System.getProperty("user.home"))
	    .append (System.getProperty("file.separator"))
	    .append (PREFS_FILE_NAME)
	    .toString();
	FileInputStream istream = null;
	try {
	    istream = new FileInputStream (prefs_name);
	    ObjectInputStream ois = new ObjectInputStream (istream);
	    prefs = (UserPrefs) ois.readObject ();
	    istream.close ();
	} catch (InvalidClassException e) {
	    System.out.println (new StringBuffer()
		.append ("Sorry ").append (PREFS_FILE_NAME)
		.append (" is not compatible with current version of Willow")
		.append (" -- your saved preferences will be lost.")
		.toString());
	} catch (FileNotFoundException e) {
	    // that's OK, this will happen the first time the user runs the app
	} catch (Exception e) {
	    System.out.println (new StringBuffer()
		.append ("Exception (IGNORED) while reading ")
		.append (prefs_name).append ("\n").append(e)
		.toString());
	} finally {
	    // The finally block closes the file and guarantees prefs is never null, whether the file
	    // was missing, incompatible or unreadable.
	    try {
		if (istream != null)
		    istream.close ();
	    } catch (IOException e) {}
	    if (prefs == null) {
		prefs = new UserPrefs();
		prefs.setConfigURL (DEFAULT_CONFIG_URL);
	    }
	}

	// The GUI is created only after prefs has been settled by the finally block.
	gui = new GUI (APP_TITLE, this);

	connection = new DatabaseConnection(this);
	sender = new Sender (connection);
	// The reply arrives as a MenuInfoMsg and doMenuInfo passes its menu to the GUI.
	sender.send (new MenuRequestMsg (prefs.getConfigURL()));
	gui.setState (0);
	gui.showMessage ("    Java Willow Application:\n    Version 0.5\n");
    }


    /**
     * A failed write is printed and ignored, and System.exit runs in every case. error calls this
     * with code 1, so a fatal error ends the run without writing preferences.
     */
    protected void exit (int code) {
	// only save prefs if exiting normally
	if (code == QUIT) {
	    // Write out user preferences
	    String prefs_name = new StringBuffer()
		.append (System.getProperty("user.home"))
		.append (System.getProperty("file.separator"))
		.append (PREFS_FILE_NAME)
		.toString();
	    try {
		FileOutputStream ostream = new FileOutputStream (prefs_name);
		ObjectOutputStream oos = new ObjectOutputStream (ostream);
		oos.writeObject (prefs);
		oos.flush ();
		ostream.close ();
	    } catch (Exception e) {
		System.out.println (new StringBuffer()
		    .append ("Exception (IGNORED) while writing ")
		    .append (prefs_name).append ("\n").append(e)
		    .toString());
	    }
	}

	System.exit (code);
    }

	
    public static void main (String[] args) {
	new Willow ();
    }



    // =======================================================================
    // ===================== USER INTERACTION COMMANDS =======================
    // =======================================================================


    public synchronized void userCommand (int command) {
	switch (command) {
	    case QUIT:     exit (QUIT); break;

	    case SEARCH: {
		// buildSearch returns null when no term is selected; nothing is sent in that case.
		Search search = gui.buildSearch();
		if (search == null) {
		    warning ("Must select at least one term to search");
		    return;
		}
		sender.send (new SearchMsg (search));
		gui.setState (3);
		gui.showMessage (buildSearchDisplay(search));
		// Resetting title_count makes getTitles start again at title 1, and clearing summaries
		// drops cached summaries from the previous result set.
		title_count = 0;
		summaries.removeAllElements();
		break;
	    }

	    // State 2 is set after a connect request, so cancel drops the connection. State 3 is set
	    // when a search is sent, so cancel stops the search and returns to state 1. Other states
	    // ignore CANCEL.
	    case CANCEL:   if (gui.getState() == 2) 
	                       disconnect();
	                   else if (gui.getState() == 3) {
			       sender.send (new CancelMsg());
			       gui.setState (1);
			       gui.showMessage ("Search CANCELLED");
		           }
		           break;

	    case TITLES:       getTitles(); break;

	    case DISCONNECT:   disconnect(); break;

	    case BROWSE_INIT: try {
		                  // The ref number is pre-incremented and remembered in
		                  // incoming_browse_header so doBrowse can recognise this reply as the
		                  // header.
		                  sender.send (new BrowseRequestMsg (++browse_ref_num,
			  	               BrowseRequestMsg.HEADER, 0, 0, gui.getCurListName(), ""));
				  incoming_browse_header = browse_ref_num;
			      } catch (BadMsgException e) {
				  error ("Invalid browse request attempted");
			      }
			      break;

	    case BROWSE_CHAR: try {
		                  // This request is not remembered as a header, so its reply takes the
		                  // list-item branch of doBrowse.
		                  sender.send (new BrowseRequestMsg
					       (++browse_ref_num, BrowseRequestMsg.CHARACTER,
						gui.getBrowseLines(),
						gui.getBrowseOffset(),
						gui.getCurListName(),
						gui.getBrowseText()));
			      } catch (BadMsgException e) {
				  error ("Invalid browse request attempted");
			      }
			      break;

	    // Clearing the cache forces SELECT to fetch summaries again, and those requests carry the
	    // new gui.isAbbrev() setting.
	    case ABBREV_CHANGE: summaries.removeAllElements(); break;

	    default:   error(new StringBuffer()
		                 .append ("Unknown user command: ")
		                 .append (command).toString());
		       break;
	}
    }

    public synchronized void userCommand (int command, int which) {

	switch (command) {

	    // A cached summary is shown only if index which lies inside the vector and its slot is
	    // filled; otherwise it is requested, and doResult shows it on arrival. For example, with
	    // 60 slots and slot 45 null, a request for 45 is sent.
	    case SELECT: if (summaries.size() >= (which+1) &&
				summaries.elementAt(which) != null)  {
			     gui.showSummary ((String)(summaries.elementAt
				(which)));
			 } else {
			     sender.send (new SummaryPresentMsg
				(which,gui.isAbbrev()));
			 }
			 break;

	    default:    error(new StringBuffer()
		                  .append ("Unknown user command: ")
				  .append (command).toString());
			break;
	}
    }


    public synchronized void userCommand (int command, String which) {

	switch (command) {
	
	    // The current connection is closed first; the target is the config URL, a slash, then the
	    // chosen database name.
	    case DATABASE: disconnect();
			   sender.send (new ConnectMsg (new StringBuffer()
			       .append (prefs.getConfigURL()).append ("/")
			       .append (which).toString()));
			   gui.setState (2);
			   break;

	    default:   error(new StringBuffer()
		                 .append ("Unknown user command: ")
		                 .append (command).toString());
		       break;
	}
    }

    public synchronized void userCommand (int command, int[] which) {

	switch (command) {

	    case RETRIEVE:
		// The counter is set before any request goes out so each reply can count it down; an empty
		// array sends nothing and leaves it at zero.
		pending_fulls = which.length;
		gui.setState (4);
		for (int i=0; i<which.length; i++) {
		    sender.send (new FullPresentMsg (which[i],false));
		    gui.showMessage (new StringBuffer()
			.append ("Retrieving record ").append(which[i]).
			toString());
		}
		break;

	    default:   error(new StringBuffer()
		               .append ("Unknown user command: ")
			       .append (command).toString());
		       break;
	}

    }

    public synchronized void userCommand (int command, int[] which,
					  String where) {
        switch (command) {

	    case SAVE_SUMM:
		// Only one save may run at a time, because the fields below hold a single pending batch.
		if (pending_summs != 0) {
		    warning ("Save already pending");
		    return;
		}
		// Save this in a page global so we can resume batch save
		summs_to_save = which;
		save_summs_where = where;
		// Only indexes missing from the cache are requested. For example, saving 3 and 7 with 3
		// already cached sends one request and leaves pending_summs at 1.
		for (int i=0; i<which.length;i++) {
		  if ((summaries.size() > which[i]) &&
		      (summaries.elementAt(which[i]) != null)) {
		      continue;
		    } else {
		    // request the missing summary; the save resumes when it arrives
		    sender.send (new SummaryPresentMsg
			       (which[i],gui.isAbbrev()));
		    pending_summs++;
		  }
		}
		// If every summary was already cached, the file is written right away; otherwise doResult
		// triggers the write when the last one arrives.
		if (pending_summs == 0)
		  reallySaveSummaries ();
		break;

	default: error(new StringBuffer()
	                .append("Unknown user command: ")
			.append (command).toString());
		    break;
	}
    }

    /**
     * Appends each selected summary as one line to save_summs_where, because FileWriter is opened
     * in append mode. It then clears both save fields so the next SAVE_SUMM starts fresh. error
     * exits the program, so a null field or missing summary ends the run rather than skipping.
     */
    void reallySaveSummaries () {
	// all requested summaries are present at this point
	PrintWriter pw = null;

	if ((save_summs_where == null) ||
	    (summs_to_save == null))
	  error ("INTERNAL:Trying to save summaries but missing file or summ list???");

	try {
	  pw = new PrintWriter (
		new BufferedWriter
		    (new FileWriter (save_summs_where, true)));
	} catch (IOException e) {
	  // If the file cannot be opened, the batch is dropped and both fields are cleared, so the
	  // user can start a new save.
	  warning (e.toString());
	  summs_to_save = null;
	  save_summs_where = null;
	  return;
	}

	for (int i = 0; i < summs_to_save.length; i++) {
	  if (summaries.elementAt(summs_to_save[i]) == null) {
	    error ("INTERNAL: Missing a summary that really should be here");
	  } else {
	    pw.println (summaries.elementAt(summs_to_save[i]));
	  }
	}
	gui.showMessage (new StringBuffer().append ("Saved summaries to ")
			   .append(save_summs_where).toString());
	pw.close ();
	summs_to_save = null;
	save_summs_where = null;
    }


    /**
     * Requests the next batch of up to 30 titles, capped at num_results. For example, with 45
     * results and title_count 0, it requests titles 1 to 30; the next call requests 31 to 45.
     */
    void getTitles() {
	title_goal = title_count + 30;

	if (title_goal > num_results)
		title_goal = num_results;

	gui.setState (4);
	gui.showMessage (new StringBuffer()
	    .append("Retrieving titles ")
	    .append(title_count+1).append(" to ").append(title_goal)
	    .toString());

	// title_count is advanced first so numbering starts one past the last title requested. The
	// loop exits with title_count one past title_goal, for example 31 when the goal is 30.
	for (title_count++; title_count <= title_goal; title_count++) {
	    sender.send (new TitlePresentMsg (title_count));
	}
	// This steps title_count back to title_goal, the last title actually requested.
	title_count--;
    }

    
    // =======================================================================
    // =========================== MsgDispatcher METHODS =====================
    // =======================================================================


    public synchronized void dispatchMsg (Msg msg) {
	// TitleResultMsg is tested before ResultMsg, so title replies reach doTitleResult even if they
	// also match the ResultMsg test.
	if (msg instanceof MenuInfoMsg) {
	    doMenuInfo ((MenuInfoMsg)msg);

	} else if (msg instanceof ConnectedMsg) {
	     doConnected ((ConnectedMsg)msg);

	} else if (msg instanceof MessageMsg) {
	     doMessage ((MessageMsg)msg);

	} else if (msg instanceof SearchResultMsg) {
	    doSearchResult ((SearchResultMsg)msg);

	} else if (msg instanceof TitleResultMsg) {
	    doTitleResult ((TitleResultMsg)msg);

	} else if (msg instanceof ResultMsg) {
	    doResult ((ResultMsg)msg);

	} else if (msg instanceof DbInfoMsg) {
	    doDbInfo ((DbInfoMsg)msg);

	} else if (msg instanceof CopyrightInfoMsg) {
	    doCopyrightInfo ((CopyrightInfoMsg)msg);

	} else if (msg instanceof BrowseResultMsg) {
	    doBrowse ((BrowseResultMsg)msg);

	} else {
	    error(new StringBuffer()
	              .append ("INTERNAL: Unknown message type received by ")
		      .append ("TestClient:")
		      .append (msg.getClass().getName()).toString());
	}
    }


    // =======================================================================
    // =============================== MISC HELPERS ==========================
    // =======================================================================


    void error (String text) {
	System.out.println ("===> FATAL ERROR <===");
	System.out.println (text);
	if (gui != null)
	    JOptionPane.showMessageDialog (gui,
		new StringBuffer()
		.append ("FATAL ERROR:\n").append(text).toString());
	exit (1);
    }

    /**
     * The modal dialog blocks until the user dismisses it; with no GUI, the warning is dropped.
     */
    void warning (String text) {
	if (gui != null) {
	    gui.showMessage (new StringBuffer()
		.append("WARNING: ").append(text).toString());
	    JOptionPane.showMessageDialog (gui,
		new StringBuffer()
		    .append ("WARNING:\n")
		    .append (text).toString());
	}
    }


    // =======================================================================
    // ===================== INCOMING MESSAGE HANDLERS =======================
    // =======================================================================


    private void doConnected (ConnectedMsg msg) {
	gui.setState (1);
	gui.showMessage ("CONNECTED");
    }

    private void doMessage (MessageMsg msg) {
	if (msg instanceof UpdateMessageMsg) {
	    gui.showMessage (new StringBuffer()
		.append("UPDATE:").append(msg.getText()).toString());
	} else if (msg instanceof WarningMessageMsg) {
	    // A warning returns the GUI to state 1; an error message also drops the connection.
	    gui.setState (1);
	    warning (msg.getText());
	} else if (msg instanceof ErrorMessageMsg) {
	    warning (msg.getText());
	    disconnect();
	}
    }

    private void doSearchResult (SearchResultMsg msg) {
	num_results = msg.getNumResults();
	if (num_results == 0) {
	    gui.setState (1);
	    gui.showMessage ("No documents found. Check spelling, or " +
			     "open \"Help\" and choose \"Searching\" for " +
			     "help with your search strategy.");
	} else {
	    gui.showMessage (new StringBuffer()
		.append(num_results)
		.append(" items matched").toString());
	    // The first batch of titles is requested as soon as the result count is known.
	    getTitles();
	}
    }

    private void doTitleResult (ResultMsg msg) {
	gui.showTitle (msg.getWhich(), msg.getValue());
	// Reaching the batch goal sets state 5. If that title is also the last result, the second
	// check then moves the GUI to state 6.
	if (msg.getWhich() == title_goal) {
	    title_goal = 0;
	    gui.setState (5);
	}
	if (msg.getWhich() == num_results)
	    gui.setState (6);
    }

    private void doResult (ResultMsg msg) {
	if (msg instanceof SummaryResultMsg) {
	  // Append buckets of 30 until index which fits
	  while (summaries.size() < (msg.getWhich()+1))
	    summaries.setSize (summaries.size()+30);
	  summaries.setElementAt(msg.getValue(),msg.getWhich());
	  // During a save, summaries that belong to the batch count pending_summs down, and the last
	  // one triggers the write. Summaries outside the batch are cached but not displayed.
	  if (pending_summs > 0) {
	    for (int i = 0; i < summs_to_save.length; i++)
	       if (summs_to_save[i] == msg.getWhich()) {
		  pending_summs--;
		  if (pending_summs == 0)
		    reallySaveSummaries ();
		  return;
	      }
	    return; // for the case where the summary wasn't for a save
	  } else gui.showSummary (msg.getValue());
	} else if (msg instanceof FullResultMsg) {
	  // Each full record counts pending_fulls down; the HTML page is assembled only when it
	  // reaches zero.
	  if(--pending_fulls < 0) {
	    error ("INTERNAL: pending_fulls out of synch");
	  }
	  fulls.addElement(msg);
	  if (pending_fulls == 0){
	    try {
	      StringWriter sw = new StringWriter();
	      BufferedWriter writer = new BufferedWriter(sw);
	      writer.write
		("<HEAD><Title>JavaWillow Full Record</Title></HEAD>"+
		 "<BODY BGCOLOR=#ffffff>"+
		 "<h1>Willow Full Record Display</h1><HR>");
	      for (int i=0; i<fulls.size(); i++){
		writer.write(((FullResultMsg)fulls.elementAt(i)).
			     getValue()+"<hr>");
	      }
	      writer.write("</BODY>");
	      writer.close();
	      gui.showFull(new StringReader(sw.toString()));
	      fulls.removeAllElements();
	    } catch (IOException e) { warning
	    ("Problem creating full-record stream?\n"+e); }
	  }
	    // State 5 is chosen while titles remain unrequested, and state 6 once every title has been
	    // requested.
	    gui.setState (title_count < num_results ? 5 : 6);
	}
    }

    private void doCopyrightInfo (CopyrightInfoMsg msg) {
	// db is the DatabaseConfig most recently stored by doDbInfo.
	gui.showCopyright (msg.getCopyright(), db.showCopyright());
    }

    private void doMenuInfo (MenuInfoMsg msg) {
	gui.setMenu (msg.getMenu());
    }

    private void doDbInfo (DbInfoMsg msg) {
	gui.setConfig (db = msg.getDb());
    }

    private void doBrowse(BrowseResultMsg msg) {
    	// The first response message will be a label list for a header and we
    	// will then need to request each line of the plist.  The ref number
    	// of the original status message is remembered and then used to match
    	// up the next subsequent responses to the request, since we have to
    	// send them *after* this one.  Responses older than the most recently
    	// received one are thrown away.
    	if (msg.getRefNum() == incoming_browse_header) {
	    // Reset it and save it.
	    incoming_browse_header = -1;
	    list_info = new BrowseInfo(msg);
	    try {
		sender.send (new BrowseRequestMsg(++browse_ref_num, BrowseRequestMsg.NUMERIC,
						  gui.getBrowseLines(),
						  gui.getBrowseOffset(),
						  gui.getCurListName(),
						  "0"));
	    } catch (BadMsgException e) {
		error ("Invalid browse request attempted");
	    }
	} else {
	  // Replies older than the newest one seen are discarded, so late answers to superseded
	  // requests never overwrite newer list contents.
	  if (msg.getRefNum() < most_recently_received) {
	    return;
	  }
	    most_recently_received = msg.getRefNum();
	    // This is an incoming list item
	  gui.showBrowseResult (list_info, new BrowseChunk(msg));
        }
    }

    // =======================================================================
    // ============================ MISC PRIVATE METHODS =====================
    // =======================================================================


    private String buildSearchDisplay (Search search) {
	boolean first_limit = true;
	SearchField field;
	String s = "SEARCHING:";

	// Each search term adds a line such as "   Title: foo". Limits then follow on a single new
	// line, separated by spaces, with the line break added only before the first limit.
	for (int i=0; i<DatabaseConfig.NUM_SEARCH_FIELDS; i++) {
	    if ((field = search.getField(i)) != null)
		s = new StringBuffer().append(s).append("\n   ")
		    .append (field.getLabel()).append(": ")
		    .append (search.getArg(i)).toString();
	}

	for (int i=0; i<DatabaseConfig.NUM_LIMIT_FIELDS; i++) {
	    if ((field = search.getLimit(i)) != null) {
		if (first_limit) {
		    s = new StringBuffer().append(s).append("\n").toString();
		    first_limit = false;
		}
		s = new StringBuffer().append(s).append("   ")
		    .append (field.getLabel()).toString();
	    }
	}
	return s;
    }


    private void disconnect () {
	// Disconnecting is skipped in state 0. Otherwise the DisconnectMsg goes out through
	// sendSynchronized, and the summary cache is cleared.
	if (gui.getState() != 0) {
	    gui.setState (0);
	    sender.sendSynchronized (new DisconnectMsg());
	    gui.showMessage ("DISCONNECTED");
	    summaries.removeAllElements();
	}
    }


    public String getConfigURL () {
	return (prefs.getConfigURL());
    }

    public void setConfigURL (String url) {
	// A null or empty URL is ignored. Otherwise the URL is stored in prefs, so exit persists it,
	// and a new menu is requested from it.
	if ((url == null) || url.equals("")) {
	    return;
	}
	prefs.setConfigURL (url);
	sender.send (new MenuRequestMsg (url));
    }
}
