/*
 * Serializes a Search into a request whose payload holds NUL-terminated strings, preceded by a
 * six-int header with their counts.
 */
package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import willow.db_config.DatabaseConfig;
import willow.db_config.SearchField;

class SearchPDU extends PDU {
	Search search;

	SearchPDU(Search search) {
		this.search = search;
	}
	byte[] pickle() throws IOException {
		byte[] header,data;
		ByteArrayOutputStream bstream;
		DataOutputStream stream = new DataOutputStream(bstream = new ByteArrayOutputStream());
		SearchField field;
		int i;
		int text_cnt = 0,limit_cnt = 0;

		// Each text term writes its argument, a NUL, its command (possibly empty), and another
		// NUL; for example, "cat" with command "ti" adds 7 bytes.
		for (i=0; i<DatabaseConfig.NUM_SEARCH_FIELDS; i++) {
			if ((field = search.getField(i)) == null || (field.isLimit()))
				continue;
			text_cnt++;
			stream.writeBytes(search.getArg(i));
			stream.writeByte(0);
			if (field.getCommand() != null)
				stream.writeBytes(field.getCommand());
			stream.writeByte(0);
		}
		// Search fields flagged as limits contribute only their argument, and they are counted as
		// limits.
		for (i=0; i<DatabaseConfig.NUM_SEARCH_FIELDS; i++) {
			if ((field = search.getField(i)) == null || !field.isLimit())
				continue;					
			limit_cnt++;
			stream.writeBytes(search.getArg(i));
			stream.writeByte(0);
		}
		// Each filled limit slot contributes only its command.
		for (i=0; i<DatabaseConfig.NUM_LIMIT_FIELDS; i++) {
			if ((field = search.getLimit(i)) == null)
				continue;					
			limit_cnt++;
			stream.writeBytes(field.getCommand());
			stream.writeByte(0);
		}
		data = bstream.toByteArray();

		// The header is built last because it needs the payload length and counts.
		stream = new DataOutputStream(bstream = new ByteArrayOutputStream());
		stream.writeInt(PDU.SEARCH);
		stream.writeInt(data.length);
		stream.writeInt(text_cnt);
		stream.writeInt(limit_cnt);
		stream.writeInt(0);
		stream.writeInt(0);
		header = bstream.toByteArray();

		return arrayMerge(header,data);
	}
}
