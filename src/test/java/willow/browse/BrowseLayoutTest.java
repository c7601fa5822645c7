/*
 * Checks how BrowseInfo and BrowseChunk split a browse result's bytes into values, with \036
 * between fields and, in a chunk, a newline between lines.
 */
package willow.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import willow.msg.BrowseResultMsg;

public class BrowseLayoutTest {

	@Test
	public void infoReadsSizesThenEachFieldsAttributes() {
		// Three sizes come first, then for each field its name, length, position and five flags in
		// the order browsable, searchable, see value, see label, justify: 11100 sets the first
		// three, 00101 sets see value and justify.
		BrowseInfo info = new BrowseInfo(new BrowseResultMsg(1, 0,
			"12\0362\03615\036Author\03614\0360\03611100\036Records\0365\03615\03600101\036".getBytes()));
		assertEquals(12, info.getListSize());
		assertEquals(2, info.getFieldCount());
		assertEquals(15, info.getDisplayLines());
		BrowseFieldAttributes author = info.getFieldAttributes(0);
		assertEquals("Author", author.getFieldName());
		assertEquals(14, author.getFieldLength());
		assertTrue(author.getFieldBrowsable() && author.getFieldSearchable() && author.getFieldSeeValue());
		assertFalse(author.getFieldSeeLabel() || author.getFieldJustify());
		BrowseFieldAttributes records = info.getFieldAttributes(1);
		assertEquals(15, records.getFieldPosition());
		assertTrue(records.getFieldSeeValue() && records.getFieldJustify());
		assertFalse(records.getFieldBrowsable());
	}

	@Test
	public void chunkSplitsLinesIntoFields() {
		BrowseChunk chunk = new BrowseChunk(new BrowseResultMsg(2, 6, "Mira Sato\0363\nNadia Roux\0363\nOwen Dale\0364".getBytes()));
		assertEquals(6, chunk.getLinePos());
		assertEquals(3, chunk.getCount());
		assertEquals(Arrays.asList("Mira Sato", "3"), chunk.getRecord(0));
		assertEquals(Arrays.asList("Owen Dale", "4"), chunk.getRecord(2));
		// Empty fields are kept whether they sit between separators, before the first or after the
		// last, and the last line needs no newline.
		chunk = new BrowseChunk(new BrowseResultMsg(3, 0, "Ada\036\0364\n\036Bo\0362\nCy\0365\036".getBytes()));
		assertEquals(Arrays.asList("Ada", "", "4"), chunk.getRecord(0));
		assertEquals(Arrays.asList("", "Bo", "2"), chunk.getRecord(1));
		assertEquals(Arrays.asList("Cy", "5", ""), chunk.getRecord(2));
	}
}
