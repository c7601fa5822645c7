package willow.db_config;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This is the private class ConfigLine. It is designed to handle
 * reading and parsing the db config file 
 */
 
class ConfigLine 
{
	/**
	 * Keyword code from the table, or DatabaseConfig.DB_EOF once input runs out. value stays null
	 * when the line gives none.
	 */
	protected int field;
	protected String value;

	/*
	 * This constructor reads and parses a line from a config file
	 */
	ConfigLine(DataInputStream in, Hashtable table)
			throws IOException
		{
		String linebuf;
		int index;
		
		// Blank lines, comment lines and unknown keywords are skipped; only a known keyword or end
		// of input returns.
		while(true) 
			{
			try 	{
				linebuf = in.readLine();
				} 
			catch (EOFException eof) 
				{
				field = DatabaseConfig.DB_EOF;
				return;
				}
			
			if (linebuf == null) 
				{ 
				field = DatabaseConfig.DB_EOF;
				return;
				}
				
			// The appended newline is a sentinel that stops every scan below before charAt runs
			// past the end.
			linebuf = linebuf.concat("\n");
			if ((index = tokenStart(linebuf)) >= 0) 
				{
				StringBuffer sval = new StringBuffer();
				while ((!Character.isSpace(linebuf.charAt(index)))&& 
					(linebuf.charAt(index) != DatabaseConfig.FIELD_SEPARATOR) &&
					(linebuf.charAt(index) != '\n')) 
				{		
				sval.append(linebuf.charAt(index++));
			}
				Integer code;
				if ((code = (Integer)table.get(new String(sval))) != null)
				   field = code.intValue();
				else 
					continue;
				
				// A keyword line without '=' returns with field set and value null, which getValue
				// reports as empty.
				while (linebuf.charAt(index) != DatabaseConfig.FIELD_SEPARATOR) 
					{
					if (linebuf.charAt(index) == '\n')
						return;
					index++;
					}
					
				index++;
				while (linebuf.charAt(index) != '\n')
					{
					if(!Character.isSpace(linebuf.charAt(index)))
						break;
					index++;
					}

		
				if (linebuf.charAt(index) == '\n')
					return;
				sval = new StringBuffer();
				// The value runs to the end of the line and keeps trailing spaces and any '#'.
				while (linebuf.charAt(index) != '\n')
					{
					sval.append(linebuf.charAt(index++));
					}
				value = new String(sval);
				return;
				}
			}
	   	}
		
	/*
	 * method to return the field of the config variable
	 */
	int getField() 
		{
		return(field);
		}
		
	/*
	 * method to return a String value of the config variable
	 */
	String getValue() 
		{
		if(value != null)
	   		return(value);
		return("");
		}
		
	/*
	 * a method to determine the start of the token
	 */
	protected
	int tokenStart(String line) 
	{
	
	// A '#' starts a comment only when it is the first non-space character.
	for(int i = 0; i < line.length(); i++) 
		{
		if (line.charAt(i) == '\n')
			return(-1);
		if (line.charAt(i) == DatabaseConfig.COMMENT_CHAR)
			return(-1);
		if (!Character.isSpace(line.charAt(i)))
			return(i);
		}
	return(-1);
	}

	}
