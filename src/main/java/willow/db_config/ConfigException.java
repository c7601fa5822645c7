package willow.db_config;

/**
 * This exception is thrown by DatabaseConfig if any problem is encountered
 * configuring for the database.
 * <P>
 * DatabaseConfig uses this
 * exception to throw errors up. So if you get an error it is going to show
 * up as a ConfigException. Any checked exceptions are translated into
 * messages that should help you find the problem.
 */
public class ConfigException extends Exception
{
		/**
		 * This constructor creates a ConfigException with the given message.
		 */
		ConfigException(String msg)
			{
			// The constructor is package-private, so only classes in willow.db_config can create
			// this exception.
			super(msg);
			}
}
