package willow.db_config;

/**
 * One environment entry of a database config file: an env_name line and the env_val line
 * after it. ConnectPDU hands each to the launderer.
 */
public class EnvConfig
	{
	private String name;
	private String value;

	EnvConfig(String name)
		{
		this.name = name;
		}

	void setValue(String value)
		{
		this.value = value;
		}

	public String getName()
		{
		return(name);
		}

	public String getValue()
		{
		return(value);
		}
	}
