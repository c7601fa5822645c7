package willow.db_config;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.LineNumberInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This Class handles reading and parsing the database configuration file.
 */

public class DatabaseConfig
	{
	/** Size of search array */
	public final static int NUM_SEARCH_FIELDS = 6;
	/** Size of limit array */
	public final static int NUM_LIMIT_FIELDS = 4;
	
	/** Separates tokens/values in the config entries */
	final static char FIELD_SEPARATOR = '=';
	/** Character to start a comment */
	final static char COMMENT_CHAR = '#';
	/** Config file version which this module parses */
	final static String CONF_VERSION = "1.1";

	// param_type
	/** EOF */
	final static int DB_EOF = -1;
	/** current db code */
	final static int DB_TAG = 0;
	/**
	 * Each keyword code pairs with its _S string in initHashTab and with a case in the
	 * constructor's switch. Codes must stay distinct and differ from DB_EOF.
	 */
	final static String DB_TAG_S = "db_tag";
	/** current db name */
	final static int DB_NAME = 1;
	final static String DB_NAME_S = "db_name";
	/** driver string with host and port */
	final static int DRIVER = 2;
	final static String DRIVER_S = "driver";
	/** name of db for the driver */
	final static int DB_INT_NAME = 3;
	final static String DB_INT_NAME_S = "db_int_name";
	/** list of fields for title display */
	final static int TITLE_FIELDS = 4;
	final static String TITLE_FIELDS_S = "title_fields";
	/** list of fields for summary display */
	final static int SUMM_FIELDS = 5;
	final static String SUMM_FIELDS_S = "summary_fields";
	/** Name of field 'tag' */
	final static int T_FIELD_NAME = 6;
	final static String T_FIELD_NAME_S = "t_field_name";
	/** Command of field 'tag' */
	final static int T_FIELD_CMD = 7;
	final static String T_FIELD_CMD_S = "t_field_cmd";
	/** Default Level for search */
	final static int DFLT_AT = 8;
	final static String DFLT_AT_S = "dflt_at";
	/** Name of field for limiting */
	final static int L_FIELD_NAME = 9;
	final static String L_FIELD_NAME_S = "l_field_name";
	/** Command of field for limiting */
	final static int L_FIELD_CMD = 10;
	final static String L_FIELD_CMD_S = "l_field_cmd";
	/** List of extension fields */
	final static int EXT_FIELDS = 11;
	final static String EXT_FIELDS_S = "extension_fields";
	/** Name of the environment variable */
	final static int ENV_NAME = 12;
	final static String ENV_NAME_S = "env_name";
	final static int ENV_VAL = 13;
	/** Value of the environment variable */
	final static String ENV_VAL_S = "env_val";
	/** version of the config file */
	final static int VERSION = 14;
	final static String VERSION_S = "conf_version";
	/** Is this a limitable field */
	final static int IS_LIMIT = 15;
	final static String IS_LIMIT_S = "is_limit";
	/** Name of a list for the field */
	final static int LIST_NAME = 16;
	final static String LIST_NAME_S = "list_name";
	/** Don't show server/db info */
	final static int NO_INFO = 17;
	final static String NO_INFO_S = "no_info";
	/** Is this basic mode */
	final static int BASIC_MODE = 18;
	final static String BASIC_MODE_S = "basic_mode";
	/** Is this field available only in basic mode */
	final static int BASIC_ONLY = 19;
	final static String BASIC_ONLY_S = "basic_only";
	/** Is this field available in basic mode */
	final static int BASIC_FIELD = 20;
	final static String BASIC_FIELD_S = "basic_field";
	/** Should 'advanced' link appear*/
	final static int NO_ADV_MODE = 21;
	final static String NO_ADV_MODE_S = "no_adv_mode";
	

	/** The hashtable maps tokens to the param_type */
	private Hashtable db_config_fields;

	/** Field names that we have seen hashed by name */
	private Hashtable field_names_table;

	/** The name of the current db tag */
	private String db_tag;  

	/** The name of the current db */
	private String db_name; 

	/** Don't show server/db info */
	private boolean no_info = false;

	/** Basic mode */
	private boolean basic_mode = false;

	/** No link to 'advanced' mode */
	private boolean no_adv_mode = false;

	/** Representation of the SELECT statement */
	private Vector search_fields;

	/** Representation of the LIMIT statement */
	private Vector limit_fields;

	/** Representation of the display_field commands */
	private Vector display_fields;

	/** Representation of the list of display_field commands */
	private String display_fields_list;
	
	/** Representation of the default fields for each level */
	private SearchField[] dflt_fields = new SearchField[NUM_SEARCH_FIELDS];
	
	/** The host on which the driver process resides */
	private String driver_host;
	
	/** The port on which the driver listens for connections */
	private String driver_port;
	
	/** The name of the database inside the driver */
	private String db_int_name;
	
	/** The list of fields to use as the title */
	private String title_fields;
	
	/** The list of fields to display in the summary */
	private String summary_fields;
	
	/** The list of extension fields */
	private String extension_fields;
	
	/** The list of environment variables as EnvConfig */
	private Vector environ_list;
	
	/** 
	 * The size of the environment variable information for the attach
	 * message.
	 */
	private int env_len;
	
	/**
	 * This constructor will gather and parse the config information.
	 * @param url The URL of the database config file.
	 * @exception ConfigException If configuration file fails to be
	 * parsed correctly.
	 */
	public DatabaseConfig(URL url) throws ConfigException
		{
		ConfigLine this_config_line;
		DataInputStream in = null;
		LineNumberInputStream is = null;
		SearchField cur_field = null, cur_limit = null;
		EnvConfig cur_env = null;

		// The keyword table must exist before the first ConfigLine is built.
		initHashTab();
		
		search_fields = new Vector();
		limit_fields = new Vector();
		environ_list = new Vector();

		// An open failure throws before the try below, so in is never null in that try's finally.
		try	{
			in = new DataInputStream(is = 
				new LineNumberInputStream(
					new BufferedInputStream(url.openStream())));
			} 
        	catch (IOException e) 
			{
			throw new ConfigException(
				"Could not open " + url);
			}
			
		field_names_table = new Hashtable();
		try
			{
			// The loop exits only through the DB_EOF case or an exception, and every exit closes
			// the stream in the finally.
			for(;;)
				{ 
				this_config_line = new ConfigLine(in, db_config_fields);
				switch(this_config_line.getField())
					{
				case DB_TAG:	// Db code
						db_tag = this_config_line.getValue();
						break;
				case DB_NAME:	// Db name
						db_name = this_config_line.getValue();
						break;
				case DRIVER:	// Driver host:port
					String cmd = this_config_line.getValue();
					StringTokenizer tok = 
						new StringTokenizer(cmd, ":");
					// StringTokenizer drops empty tokens, so a::b counts as two tokens and is
					// rejected.
					if(tok.countTokens() != 3)
						throw new ConfigException(
							"Bad driver string: '" + 
							cmd + "' at line " +
							is.getLineNumber());
					// The first token is discarded. x:dbhost:2128 gives host dbhost and, after the
					// remap below, port 2130.
					tok.nextToken();
					driver_host = tok.nextToken();
					driver_port = tok.nextToken();
					// some configured ports are replaced by fixed alternates
					if(	driver_port.equals("2128") ||
						driver_port.equals("2122"))
						driver_port = "2130";
					else if ( driver_port.equals("2129") ||
						  driver_port.equals("2123"))
						driver_port = "2131";
					break;
				case DB_INT_NAME:	// Db internal name
						db_int_name = this_config_line.getValue();
						break;
				case TITLE_FIELDS:	// List of fields for the title
						title_fields = this_config_line.getValue();
						break;
				case SUMM_FIELDS:	// List of fields for the summary
						summary_fields = this_config_line.getValue();
						break;
				case EXT_FIELDS:	// List of extension fields
						extension_fields = this_config_line.getValue();
						break;
				case T_FIELD_NAME:	// new field
						// A field is committed only when the next t_field_name or end of file
						// arrives, so the keywords that follow a t_field_name apply to it. A later
						// field with the same label replaces the earlier one in field_names_table.
						if(cur_field != null)
							{
							search_fields.addElement(cur_field);
							field_names_table.put(
								cur_field.getLabel(),
								cur_field);
							}
						cur_field = new SearchField(
							this_config_line.getValue());
						break;
				case T_FIELD_CMD:
						if(cur_field == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_field.setCommand(this_config_line.getValue());
						break;
				case DFLT_AT:
						// dflt_at is 1-based: a value n stores the current field at index n-1, so
						// n must lie in 1..NUM_SEARCH_FIELDS. A non-number becomes a
						// ConfigException through the catch below. A number outside the range
						// throws ArrayIndexOutOfBoundsException. Before any t_field_name, null is
						// stored.
						dflt_fields[Integer.parseInt(
							this_config_line.getValue()) - 1] = 
							cur_field;
						break;
				case L_FIELD_NAME:	// new field
						// Limit fields share field_names_table with search fields, so a label used
						// by both keeps whichever was committed last.
						if(cur_limit != null)
							{
							limit_fields.addElement(cur_limit);
							field_names_table.put(
								cur_limit.getLabel(),
								cur_limit);
							}
						cur_limit = new SearchField(
							this_config_line.getValue());
						break;
				case L_FIELD_CMD:
						if(cur_limit == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_limit.setCommand(this_config_line.getValue());
						break;
				case VERSION:
						// The version is checked only when conf_version appears; a file without it
						// is accepted.
						if(!this_config_line.getValue().equals(CONF_VERSION))
							throw new ConfigException(
							  "Config file version mismatch.\nExpecting " + CONF_VERSION
							  + " got " + this_config_line.getValue());
						break;
				case IS_LIMIT:
						// is_limit, list_name, basic_only and basic_field change the current
						// t_field_name field, never the current limit field.
						if(cur_field == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_field.setIsLimit(true);
						break;
				case LIST_NAME:
						if(cur_field == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_field.addList(this_config_line.getValue());
						break;
				case ENV_NAME:
						if(cur_env != null)
							environ_list.addElement(cur_env);

						cur_env = new EnvConfig(this_config_line.getValue());
						// Each name and each value adds its length plus one. env_name=PATH with
						// env_val=/bin adds 5 + 5 = 10.
						env_len += this_config_line.getValue().length() + 1;	
						break;
				case ENV_VAL:
						if(cur_env == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_env.setValue(this_config_line.getValue());	
						env_len += this_config_line.getValue().length() + 1;	
						break;
				case NO_INFO:
						// The keyword alone sets the flag and its value is ignored, so
						// no_info=false still sets it.
						no_info = true;
						break;
				case BASIC_MODE:
						basic_mode = true;
						break;
				case BASIC_ONLY:
						if(cur_field == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_field.setBasicOnly(true);
						cur_field.setIsBasicField(true);
						break;
				case BASIC_FIELD:
						if(cur_field == null)
							throw new ConfigException(
								"Config file syntax error at line " + is.getLineNumber());
						cur_field.setIsBasicField(true);
								break;
				case NO_ADV_MODE:
						no_adv_mode = true;
						break;
				case DB_EOF:	// EOF
					// End of file flushes the pending search field, limit field and environment
					// entry. This is the only normal return.
					if(cur_field != null)
						{
						search_fields.addElement(cur_field);
						field_names_table.put(
							cur_field.getLabel(),
							cur_field);
						}
					if(cur_limit != null)
						{
						limit_fields.addElement(cur_limit);
						field_names_table.put(
							cur_limit.getLabel(),
							cur_limit);
						}
					if(cur_env != null)
						environ_list.addElement(cur_env);
					return;	
				default:	// Unknown
						// ConfigLine yields only table codes or DB_EOF, so this case is reached
						// only by a code mapped without a case.
						break;
					}
				} 
			}
		catch (IOException e) 
			{
			throw new ConfigException("Problem reading config file " + url + " --\n" + e);
			}
		catch (NumberFormatException e) 
			{
			// ConfigExceptions raised in the switch pass these catches untouched, and the finally
			// still closes the stream.
			throw new ConfigException(
				"Config file syntax error at line " + is.getLineNumber());
			}
		finally
			{
			try	{
				in.close();
				} 
			catch (IOException e) {}
			}
		}

	/**
	 * This public method initializes the display_fields Vector
	 * @param count The number of fields in the byte array.
	 * @param data The byte array of display fields.
	 */
	public void initDisplayFields(int count, byte[] data)
		{
		// Each record is one flag byte (1 marks a default field), a NUL-terminated short name and
		// a NUL-terminated long name. Each call replaces the previous lists.
		int index = 0;
		// Java zero-fills the array, so term holds a single NUL character that separates list
		// entries.
		char term[] = new char[1];
		StringBuffer tmp;
		
		display_fields = new Vector();
		display_fields_list = new String();
		
		/** Populate a Vector of DisplayField objects; an INFO PDU with no payload gives none. */
		while(data != null && index < data.length)
			{
			boolean dflt = (data[index++] == 1);
			tmp = new StringBuffer();
			// A missing NUL runs past the array and throws ArrayIndexOutOfBoundsException.
			while(data[index] != '\000')
				tmp.append((char)data[index++]);
			String sname = new String(tmp);
			index++;
			tmp = new StringBuffer();
			while(data[index] != '\000')
				tmp.append((char)data[index++]);
			String lname = new String(tmp);
			index++;
			
			display_fields.addElement(
				new DisplayField(dflt, sname, lname));

			// Default short names are joined, each followed by NUL. Defaults ti and au give ti,
			// NUL, au, NUL.
			if(dflt)
				display_fields_list =
					display_fields_list + sname + 
					new String(term);
			}
		}
	
	/** A 'get' method */
	public Vector getDisplayFields()
		{
		// Returns the internal Vector itself. It is null until initDisplayFields runs.
		return(display_fields);
		}
	
	/** A 'get' method */
	public String getDisplayFieldsList()
		{
		return(display_fields_list);
		}
		
	/** Return the database code */
	public String getDbTag()
		{
		return(db_tag);
		}
		
	/** A 'get' method */
	public String getDbName()
		{
		return(db_name);
		}

	/** Return the search fields array */
	public Vector getSearchFields()
		{
		// Returns the internal Vector, so changes made by callers show here.
		return(search_fields);
		}

	/** Return the limit fields array */
	public Vector getLimitFields()
		{
		return(limit_fields);
		}

	/** Return a default field */
	public SearchField getDfltField(int i)
		{
		// i is 0-based, one less than the dflt_at value. The entry is null when no dflt_at named
		// that level.
		return(dflt_fields[i]);
		}

	/** Return a field that was seen in the config file, hashed by name */
	public SearchField lookupField(String s)
		{
		// Returns null for a label that was never committed.
		return((SearchField)field_names_table.get(s));
		}
		
	/** determine if information for the user should be displayed */
	public boolean showCopyright()
		{
		// Returns the inverse of no_info.
		return(!no_info);
		}

	/** determine if the config file is set up for basic mode */
	public boolean isBasicMode()
		{
		return(basic_mode);
		}

	/** determine if the config file is set up for the "advanced" link */
	public boolean isNoAdvMode()
		{
		return(no_adv_mode);
		}

	/** get the host on which the driver resides */
	public String getDriverHost()
		{
		return(driver_host);
		}
		
	/** get the port on which the driver listens */
	public String getDriverPort()
		{
		// Returns the port after the fixed remap in the constructor, kept as a String.
		return(driver_port);
		}
	
	/** get the name of the database residing in the driver */
	public String getDbIntName()
		{
		return(db_int_name);
		}
	
	/** get the title fields */
	public String getTitleFields()
		{
		return(title_fields);
		}
	
	/** get the summary fields */
	public String getSummaryFields()
		{
		return(summary_fields);
		}

	/** get the extension fields */
	public String getExtensionFields()
		{
		return(extension_fields);
		}
		
	/** get the Vector of EnvConfig objects */
	public Vector getEnvironList()
		{
		return(environ_list);
		}
		
	/** get the size of the environment list */
	public int getEnvLen()
		{
		// Sum of name and value lengths plus one each, counted in characters.
		return(env_len);
		}
		
	/**
	 * Initialize the hash table which the parsing routines use
	 */	
	private
	void initHashTab()
	{
	// Keys are the keywords exactly as written before '=', and matching is case-sensitive.
	db_config_fields = new Hashtable(); 
   	db_config_fields.put(DB_TAG_S, new Integer(DB_TAG));
	db_config_fields.put(DB_NAME_S, new Integer(DB_NAME));
	db_config_fields.put(DRIVER_S, new Integer(DRIVER));
	db_config_fields.put(DB_INT_NAME_S, new Integer(DB_INT_NAME));
	db_config_fields.put(TITLE_FIELDS_S, new Integer(TITLE_FIELDS));
	db_config_fields.put(SUMM_FIELDS_S, new Integer(SUMM_FIELDS));
	db_config_fields.put(T_FIELD_NAME_S, new Integer(T_FIELD_NAME));
	db_config_fields.put(T_FIELD_CMD_S, new Integer(T_FIELD_CMD));
	db_config_fields.put(DFLT_AT_S, new Integer(DFLT_AT));
	db_config_fields.put(L_FIELD_NAME_S, new Integer(L_FIELD_NAME));
	db_config_fields.put(L_FIELD_CMD_S, new Integer(L_FIELD_CMD));
	db_config_fields.put(EXT_FIELDS_S, new Integer(EXT_FIELDS));
	db_config_fields.put(ENV_NAME_S, new Integer(ENV_NAME));
	db_config_fields.put(ENV_VAL_S, new Integer(ENV_VAL));
	db_config_fields.put(VERSION_S, new Integer(VERSION));
	db_config_fields.put(IS_LIMIT_S, new Integer(IS_LIMIT));
	db_config_fields.put(LIST_NAME_S, new Integer(LIST_NAME));
	db_config_fields.put(NO_INFO_S, new Integer(NO_INFO));
	db_config_fields.put(BASIC_MODE_S, new Integer(BASIC_MODE));
	db_config_fields.put(BASIC_ONLY_S, new Integer(BASIC_ONLY));
	db_config_fields.put(BASIC_FIELD_S, new Integer(BASIC_FIELD));
	db_config_fields.put(NO_ADV_MODE_S, new Integer(NO_ADV_MODE));
	}
	}
