package willow.backend;

import willow.db_config.DatabaseConfig;
import willow.db_config.SearchField;

/**
 * Logical Search object.
 * This object holds fields, limits and qualifiers
 * for a given database search request.
 * Since this object is a complete search, no qualifier 
 * is allowed (it doesn't exist on the logical level).
 * A given search can have at most:
 * 	6 field arguments
 * 	4 limits
 * These fields/limits are given in the db.cfg file
 * for the specific database to be searched.
 * Each field/limit has a corresponding cgi command
 * to be used by the backend data-server.
 */
public class Search {
		SearchField[] fields;
		String[] args;
		SearchField[] limits;

		public Search() {
			int i;

			fields = new SearchField[DatabaseConfig.NUM_SEARCH_FIELDS];
			args = new String[DatabaseConfig.NUM_SEARCH_FIELDS];
			limits = new SearchField[DatabaseConfig.NUM_LIMIT_FIELDS];

			for (i=0; i<DatabaseConfig.NUM_SEARCH_FIELDS; i++) {
				fields[i] = null;
				args[i] = null;
			}

			for (i=0; i<DatabaseConfig.NUM_LIMIT_FIELDS; i++) {
				limits[i] = null;
			}
		}
		public void addTerm(int index, SearchField field, String arg) {
			// A term missing its field or argument is ignored, and the slot keeps its earlier
			// contents.
			if (field == null || arg == null) return;
			fields[index] = field;
			args[index] = arg;
		}
		public void addLimit(int index, SearchField field) {
			limits[index] = field;
		}
		public SearchField getField(int index) {
			return fields[index];
		}
		public String getArg(int index) {
			return args[index];
		}
		public SearchField getLimit(int index) {
			return limits[index];
		}
}
