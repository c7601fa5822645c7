/*
 * Stand-in for the launderer, the remote database driver that Java Willow searches through.
 * It is not the real driver: it speaks the client's PDU protocol (see src/main/java/willow/backend)
 * and does the searching, title, record and browse work on the records of plain data files.
 *
 * Start it from the repository root:
 *     java stubs/Launderer.java [port] [data folder] [search seconds]   (defaults 3030, stubs/data, 0)
 *
 * Each search takes the given seconds, shared out between its records; a CANCEL that arrives
 * before it ends drops it, and no STATS is sent for it.
 *
 * A database named db_int_name is the file <data folder>/<db_int_name>.txt: header lines
 * "copyright=text" and "field=flag:short name:long name" (flag 1 marks a default display
 * field), then records of "short name=value" lines, each record ended by a blank line.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class Launderer implements Runnable {

	static final String PROTOCOL_VERSION = "1.0";

	// PDU types and subtypes, as the client's PDU.java numbers them
	static final int CONNECT = 0, CONNECTED = 1, ERROR = 2, SEARCH = 3, STATS = 4;
	static final int TITLE_REQ = 5, TITLE = 6, RECORD_REQ = 7, RECORD = 8, DISCONNECT = 9;
	static final int CANCEL = 12, INFO = 13, BROWSE_REQ = 18, BROWSE = 19;
	static final int MISC = 0, BAD_SEARCH = 1, DEAD = 2, UPDATE = 3, PROT_VERS = 4, WARNING = 5;
	static final int COPYRIGHT_INFO = 0, FIELDS_INFO = 1;
	static final char FIELD_SEP = '\036';

	static File data_dir;
	static int last_result_id;
	static long search_millis;

	Socket sock;
	DataInputStream in;
	DataOutputStream out;
	Database db;
	String db_int_name;
	Vector title_fields;
	Vector summary_fields;
	Vector results;

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 3030;
		data_dir = new File((args.length > 1) ? args[1] : "stubs/data");
		search_millis = (args.length > 2) ? (long) (Double.parseDouble(args[2]) * 1000) : 0;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		System.out.println("Launderer stand-in on localhost:" + port + ", data in " + data_dir);
		while (true)
			new Thread(new Launderer(server.accept())).start();
	}

	Launderer(Socket sock) throws IOException {
		this.sock = sock;
		in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		out = new DataOutputStream(sock.getOutputStream());
	}

	/**
	 * Reads one request at a time and answers it; only a search looks ahead, for a CANCEL.
	 */
	public void run() {
		try {
			while (true) {
				int type = in.readInt();
				byte[] data = new byte[in.readInt()];
				int[] h = new int[4];
				for (int i=0; i<4; i++)
					h[i] = in.readInt();
				in.readFully(data);
				Vector strings = split(data);
				switch (type) {
					case CONNECT: doConnect(strings); break;
					case SEARCH: doSearch(h[0], h[1], strings); break;
					case TITLE_REQ: doTitle(h[0]); break;
					case RECORD_REQ: doRecord(h[0], h[1] != 0, h[2] != 0, strings); break;
					case BROWSE_REQ: doBrowse(h[0], (char) h[1], h[2], h[3], strings); break;
					case CANCEL: break;
					case DISCONNECT: sock.close(); return;
					default: error(MISC, "Unknown request type " + type);
				}
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			System.out.println("Connection ended: " + e);
		}
		try {
			sock.close();
		} catch (IOException e) {}
	}

	void doConnect(Vector s) throws IOException {
		if (!PROTOCOL_VERSION.equals(s.elementAt(0))) {
			error(PROT_VERS, "Protocol version " + s.elementAt(0) + " is not supported; this launderer speaks " + PROTOCOL_VERSION);
			return;
		}
		File file = new File(data_dir, s.elementAt(1) + ".txt");
		if (!file.isFile()) {
			error(DEAD, "No database " + s.elementAt(1) + " on this launderer");
			return;
		}
		db = new Database(file);
		db_int_name = (String) s.elementAt(1);
		title_fields = words((String) s.elementAt(2));
		summary_fields = words((String) s.elementAt(3));
		results = null;
		for (int i=5; i+1<s.size(); i+=2)
			System.out.println("Environment " + s.elementAt(i) + "=" + s.elementAt(i+1));

		send(CONNECTED, 0, 0, 0, null);
		send(INFO, COPYRIGHT_INFO, 0, 0, text(db.copyright));
		// Each display field: a flag byte, its short name and its long name, each ending in NUL.
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		for (int i=0; i<db.fields.size(); i++) {
			String[] f = (String[]) db.fields.elementAt(i);
			fields.write(f[0].equals("1") ? 1 : 0);
			fields.writeBytes(text(f[1]));
			fields.writeBytes(text(f[2]));
		}
		send(INFO, FIELDS_INFO, db.fields.size(), 0, fields.toByteArray());
	}

	/**
	 * The strings are text_cnt pairs of argument and field command, then limit_cnt limits. Every
	 * word of a text term must be a word of the field its command names (any field when the
	 * command is empty); a limit "tag=value" keeps the records whose field equals the value.
	 */
	void doSearch(int text_cnt, int limit_cnt, Vector s) throws IOException {
		if (db == null) {
			error(WARNING, "Not connected to a database");
			return;
		}
		if (text_cnt == 0) {
			error(BAD_SEARCH, "A search needs at least one text term");
			return;
		}
		error(UPDATE, "Searching " + db.records.size() + " records of " + db_int_name);
		Vector found = new Vector();
		for (int r=0; r<db.records.size(); r++) {
			if (cancelled())
				return;
			Hashtable record = (Hashtable) db.records.elementAt(r);
			boolean match = true;
			for (int t=0; match && t<text_cnt; t++) {
				Vector want = words((String) s.elementAt(2*t));
				String field = (String) s.elementAt(2*t+1);
				Vector have = words(field.equals("") ? allValues(record) : (String) record.get(field));
				for (int w=0; match && w<want.size(); w++)
					match = have.contains(want.elementAt(w));
			}
			for (int l=0; match && l<limit_cnt; l++) {
				String limit = (String) s.elementAt(2*text_cnt+l);
				int eq = limit.indexOf('=');
				match = (eq < 0) ? allValues(record).toLowerCase().contains("\n" + limit.toLowerCase() + "\n")
					: limit.substring(eq+1).equalsIgnoreCase((String) record.get(limit.substring(0, eq)));
			}
			if (match)
				found.addElement(record);
		}
		results = found;
		send(STATS, ++last_result_id, results.size(), 0, null);
	}

	/**
	 * Waits out one record's share of the search time, then reads the next request if it is a
	 * CANCEL; any other request is left waiting.
	 */
	boolean cancelled() throws IOException {
		try {
			Thread.sleep(search_millis / db.records.size());
		} catch (InterruptedException e) {}
		if (in.available() < 4)
			return false;
		in.mark(4);
		if (in.readInt() == CANCEL) {
			in.readFully(new byte[in.readInt() + 16]);
			return true;
		}
		in.reset();
		return false;
	}

	void doTitle(int which) throws IOException {
		Hashtable record = getResult(which);
		if (record == null)
			return;
		StringBuffer title = new StringBuffer();
		for (int i=0; i<title_fields.size(); i++) {
			String value = (String) record.get(title_fields.elementAt(i));
			if (value != null)
				title.append(title.length() > 0 ? " / " : "").append(value);
		}
		send(TITLE, which, 0, 0, text(title.toString()));
	}

	/**
	 * A summary shows the connect's summary fields as lines of "label: value"; a full record is
	 * HTML with the requested display fields. Labels are short names when abbreviated.
	 */
	void doRecord(int which, boolean is_summary, boolean is_abbrev, Vector display) throws IOException {
		Hashtable record = getResult(which);
		if (record == null)
			return;
		Vector names = is_summary ? summary_fields : display;
		StringBuffer text = new StringBuffer();
		for (int i=0; i<names.size(); i++) {
			String name = (String) names.elementAt(i);
			String value = (String) record.get(name);
			if (value == null)
				continue;
			String label = is_abbrev ? name : db.longName(name);
			if (is_summary)
				text.append(label).append(": ").append(value).append("\n");
			else
				text.append("<b>").append(label).append(":</b> ")
					.append(value.replace("&", "&amp;").replace("<", "&lt;")).append("<br>\n");
		}
		send(RECORD, which, is_summary ? 1 : 0, 0, text(text.toString()));
	}

	/**
	 * A list holds the values of the record field it is named after, sorted, each with the
	 * number of records that have it. 'H' answers the layout BrowseInfo reads; 'N' sends lines
	 * from position prefix + offset, 'C' from the first value not before the prefix, less the
	 * offset. Each line is its fields joined by \036 and ended by a newline.
	 */
	void doBrowse(int ref_num, char type, int lines, int offset, Vector s) throws IOException {
		String list = (String) s.elementAt(0);
		String prefix = (String) s.elementAt(1);
		if (db == null || db.longName(list) == null) {
			error(WARNING, "No list " + list + " in this database");
			return;
		}
		TreeMap counts = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		int width = 1;
		for (int r=0; r<db.records.size(); r++) {
			String value = (String) ((Hashtable) db.records.elementAt(r)).get(list);
			if (value != null) {
				Integer n = (Integer) counts.get(value);
				counts.put(value, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
				width = Math.max(width, value.length());
			}
		}
		Vector values = new Vector(counts.keySet());
		StringBuffer data = new StringBuffer();
		int start = 0;
		if (type == 'H') {
			data.append(values.size()).append(FIELD_SEP).append(2).append(FIELD_SEP)
				.append(lines > 0 ? lines : 15).append(FIELD_SEP);
			// name, length, position, then the flags browsable, searchable, see value, see label and
			// justify, and one separator byte
			data.append(db.longName(list)).append(FIELD_SEP).append(width).append(FIELD_SEP)
				.append(0).append(FIELD_SEP).append("11100").append(FIELD_SEP);
			data.append("Records").append(FIELD_SEP).append(5).append(FIELD_SEP)
				.append(width + 1).append(FIELD_SEP).append("00101").append(FIELD_SEP);
		} else {
			if (type == 'N') {
				try {
					start = Integer.parseInt(prefix.trim()) + offset;
				} catch (NumberFormatException e) {
					error(WARNING, "Bad line number " + prefix);
					return;
				}
			} else {
				while (start < values.size() && String.CASE_INSENSITIVE_ORDER.compare((String) values.elementAt(start), prefix) < 0)
					start++;
				start -= offset;
			}
			start = Math.max(0, Math.min(start, values.size() - 1));
			for (int i=start; i<start+lines && i<values.size(); i++)
				data.append(values.elementAt(i)).append(FIELD_SEP).append(counts.get(values.elementAt(i))).append("\n");
		}
		send(BROWSE, ref_num, start, 0, data.toString().getBytes("ISO-8859-1"));
	}

	Hashtable getResult(int which) throws IOException {
		if (results == null || which < 1 || which > results.size()) {
			error(WARNING, "Record " + which + " is not in the result set");
			return null;
		}
		return (Hashtable) results.elementAt(which - 1);
	}

	void error(int subtype, String message) throws IOException {
		send(ERROR, subtype, 0, 0, text(message));
	}

	void send(int type, int h0, int h1, int h2, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream pdu = new DataOutputStream(bytes);
		pdu.writeInt(type);
		pdu.writeInt(data == null ? 0 : data.length);
		pdu.writeInt(h0);
		pdu.writeInt(h1);
		pdu.writeInt(h2);
		pdu.writeInt(0);
		if (data != null)
			pdu.write(data);
		out.write(bytes.toByteArray());
		out.flush();
	}

	static byte[] text(String s) throws IOException {
		return (s + "\0").getBytes("ISO-8859-1");
	}

	/** The NUL-terminated strings of a payload. */
	static Vector split(byte[] data) throws IOException {
		Vector strings = new Vector();
		int begin = 0;
		for (int i=0; i<data.length; i++) {
			if (data[i] == 0) {
				strings.addElement(new String(data, begin, i - begin, "ISO-8859-1"));
				begin = i + 1;
			}
		}
		return strings;
	}

	/** The lower-case words of a text; null gives none. */
	static Vector words(String text) {
		Vector words = new Vector();
		StringTokenizer tok = new StringTokenizer(text == null ? "" : text.toLowerCase(), " \t\n,.;:/()-\"'");
		while (tok.hasMoreTokens())
			words.addElement(tok.nextToken());
		return words;
	}

	static String allValues(Hashtable record) {
		StringBuffer all = new StringBuffer("\n");
		for (Object value : record.values())
			all.append(value).append("\n");
		return all.toString();
	}

	/** The records and display fields of one data file. */
	static class Database {
		String copyright = "";
		Vector fields = new Vector();
		Vector records = new Vector();

		Database(File file) throws IOException {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			Hashtable record = null;
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (line.startsWith("#"))
					continue;
				if (eq < 0) {
					record = null;
				} else if (line.startsWith("copyright=")) {
					copyright = line.substring(eq + 1);
				} else if (line.startsWith("field=")) {
					fields.addElement(line.substring(eq + 1).split(":", 3));
				} else {
					if (record == null)
						records.addElement(record = new Hashtable());
					record.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			reader.close();
		}

		String longName(String short_name) {
			for (int i=0; i<fields.size(); i++) {
				String[] f = (String[]) fields.elementAt(i);
				if (f[1].equals(short_name))
					return f[2];
			}
			return null;
		}
	}
}
