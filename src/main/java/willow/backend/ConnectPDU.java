package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import willow.db_config.DatabaseConfig;
import willow.db_config.EnvConfig;

class ConnectPDU extends PDU {
	DatabaseConfig db;

	ConnectPDU(DatabaseConfig db) {
		this.db = db;
	}

	/**
	 * Header is type, payload length, number of environment entries, their size and two zeros.
	 * The payload is NUL-terminated strings: protocol version, db_int_name, title, summary and
	 * extension fields (empty when unset), then each environment entry's name and value.
	 */
	byte[] pickle() throws IOException {
		byte[] header,data;
		ByteArrayOutputStream bstream;
		DataOutputStream stream = new DataOutputStream(bstream = new ByteArrayOutputStream());
		Vector environ = db.getEnvironList();
		EnvConfig env;
		int i;

		writeString(stream, PDU.WILLOW_PROTOCOL_VERSION);
		writeString(stream, db.getDbIntName());
		writeString(stream, db.getTitleFields());
		writeString(stream, db.getSummaryFields());
		writeString(stream, db.getExtensionFields());
		for (i=0; i<environ.size(); i++) {
			env = (EnvConfig) environ.elementAt(i);
			writeString(stream, env.getName());
			writeString(stream, env.getValue());
		}
		data = bstream.toByteArray();

		stream = new DataOutputStream(bstream = new ByteArrayOutputStream());
		stream.writeInt(PDU.CONNECT);
		stream.writeInt(data.length);
		stream.writeInt(environ.size());
		stream.writeInt(db.getEnvLen());
		stream.writeInt(0);
		stream.writeInt(0);
		header = bstream.toByteArray();

		return arrayMerge(header,data);
	}

	private void writeString(DataOutputStream stream, String s) throws IOException {
		if (s != null)
			stream.writeBytes(s);
		stream.writeByte(0);
	}
}
