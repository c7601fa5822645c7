/*
 * Checks the byte layout of the client's PDUs. read decodes a pickled request into its six
 * big-endian header ints and its NUL-terminated strings, and each request test compares both with
 * expected values. The last test goes the other way: it writes a stream of replies by hand and
 * checks that PDUReader builds each one's class, throws on an unknown type and still reads the PDU
 * after it.
 */
package willow.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import willow.db_config.DatabaseConfig;
import willow.db_config.SearchField;
import willow.msg.BrowseRequestMsg;

/**
 * The PDUs as the launderer's side reads them: six big-endian ints, then the payload.
 */
public class PDULayoutTest {

	/** Reads the header of a pickled PDU into ints[6] and returns the payload strings. */
	static List<String> read(byte[] pdu, int[] ints) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(pdu));
		for (int i = 0; i < 6; i++)
			ints[i] = in.readInt();
		byte[] payload = new byte[ints[1]];
		in.readFully(payload);
		// read returns -1 only at the end of the bytes, so a pickle whose length int understates
		// its payload fails here.
		assertEquals("bytes past the payload", -1, in.read());
		// The -1 limit keeps empty strings, so an empty prefix survives, and because each string
		// ends in NUL the split leaves one extra empty piece that the next line drops: the bytes
		// au NUL NUL give au, an empty string and that piece, so the result is au and one empty
		// string, while an empty payload gives an empty list.
		List<String> strings = new ArrayList<>(Arrays.asList(new String(payload).split("\0", -1)));
		strings.remove(strings.size() - 1);
		return strings;
	}

	@Test
	public void connectCarriesVersionFieldsAndEnvironment() throws Exception {
		DatabaseConfig db = new DatabaseConfig(new File("stubs/config/books").toURI().toURL());
		int[] h = new int[6];
		List<String> s = read(new ConnectPDU(db).pickle(), h);
		// h[1] is copied from the result, so the payload length goes unchecked; the fourth int is
		// the byte length of the environment strings, 14 + 1 + 5 + 1 = 21 for the name, its NUL,
		// the value and its NUL.
		assertArrayEquals(new int[] { PDU.CONNECT, h[1], 1, "WILLOW_CHARSET".length() + 1 + "ascii".length() + 1, 0, 0 }, h);
		assertEquals(Arrays.asList(PDU.WILLOW_PROTOCOL_VERSION, "books", "ti,au", "ti,au,yr,su", "", "WILLOW_CHARSET", "ascii"), s);
	}

	@Test
	public void browseRequestCarriesItsIntsThenListAndPrefix() throws Exception {
		int[] h = new int[6];
		List<String> s = read(new BrowseRequestPDU(new BrowseRequestMsg(7, 'C', 15, 2, "au", null)).pickle(), h);
		// The payload length 4 is au and its NUL plus one NUL for the null prefix, which is sent
		// as an empty string.
		assertArrayEquals(new int[] { PDU.BROWSE_REQ, 4, 7, 'C', 15, 2 }, h);
		assertEquals(Arrays.asList("au", ""), s);
	}

	@Test
	public void disconnectAndCancelAreBareHeaders() throws Exception {
		int[] h = new int[6];
		read(new DisconnectPDU().pickle(), h);
		assertArrayEquals(new int[] { PDU.DISCONNECT, 0, 0, 0, 0, 0 }, h);
		read(new CancelPDU().pickle(), h);
		assertArrayEquals(new int[] { PDU.CANCEL, 0, 0, 0, 0, 0 }, h);
	}

	@Test
	public void searchSendsTextTermsThenLimitTermsThenLimits() throws Exception {
		SearchField title = new SearchField("Title");
		title.setCommand("ti");
		SearchField year = new SearchField("Year");
		year.setIsLimit(true);
		SearchField english = new SearchField("English");
		english.setCommand("la=English");
		Search search = new Search();
		// The year term is added first but is sent after both text terms because its field is a
		// limit, and the Any field has no command, so its command goes out empty.
		search.addTerm(0, year, "1950");
		search.addTerm(2, title, "bridges");
		search.addTerm(4, new SearchField("Any"), "history");
		search.addLimit(1, english);
		int[] h = new int[6];
		List<String> s = read(new SearchPDU(search).pickle(), h);
		assertArrayEquals(new int[] { PDU.SEARCH, h[1], 2, 2, 0, 0 }, h);
		assertEquals(Arrays.asList("bridges", "ti", "history", "", "1950", "la=English"), s);
	}

	@Test
	public void recordRequestFlagsSummaryAndAbbrevAndListsFullFields() throws Exception {
		int[] h = new int[6];
		assertEquals(Arrays.asList(), read(new RecordReqPDU(5, true, true, null).pickle(), h));
		assertArrayEquals(new int[] { PDU.RECORD_REQ, 0, 5, 1, 1, 0 }, h);
		// The full-field list is sent just as given, so its six bytes are the payload length.
		assertEquals(Arrays.asList("ti", "au"), read(new RecordReqPDU(6, false, false, "ti\0au\0").pickle(), h));
		assertArrayEquals(new int[] { PDU.RECORD_REQ, 6, 6, 0, 0, 0 }, h);
	}

	@Test
	public void readerBuildsConnectedAndBrowseAndSkipsAnUnknownType() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each PDU is its six header ints and then h[1] zero bytes of payload; type 99 is unknown
		// and carries two bytes.
		for (int[] h : new int[][] { { PDU.CONNECTED, 0, 0, 0, 0, 0 }, { PDU.BROWSE, 3, 9, 40, 0, 0 }, { 99, 2, 0, 0, 0, 0 },
				{ PDU.CONNECTED, 0, 0, 0, 0, 0 } }) {
			for (int i : h)
				out.writeInt(i);
			out.write(new byte[h[1]]);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		PDUReader reader = new PDUReader();
		assertTrue(reader.read(in) instanceof ConnectedPDU);
		BrowseResultPDU browse = (BrowseResultPDU) reader.read(in);
		assertEquals(9, browse.getRefNum());
		assertEquals(40, browse.getLinePos());
		assertEquals(3, browse.getData().length);
		try {
			reader.read(in);
			fail("unknown type accepted");
		} catch (IOException e) {
			assertTrue(e.getMessage().endsWith(": 99"));
		}
		// Reading the CONNECTED after the refused type shows that the reader moved past that PDU's
		// two payload bytes.
		assertTrue(reader.read(in) instanceof ConnectedPDU);
	}
}
