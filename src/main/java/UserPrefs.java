import java.io.Serializable;

/**
 *
 * Objects of this class hold the user's configuration options that need
 * to persist across sessions.
 *
 **/


public class UserPrefs implements Serializable {
    /**
     * This is the only persisted field. Adding or removing fields makes older saved files fail to
     * load with InvalidClassException.
     */
    String config_url;

    public void setConfigURL (String url) {
	config_url = url;
    }

    public String getConfigURL () {
	return (config_url);
    }
}
