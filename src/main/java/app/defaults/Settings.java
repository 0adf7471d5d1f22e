package app.defaults;

/**
 * The default connection settings: server host and path, access token, label, refresh interval,
 * name, locale and whether they are enabled.
 */
public final class Settings {
	public String host;
	public String path;
	public String token;
	public String label;
	public String interval;
	public String name;
	public String locale;
	public boolean enabled;
}
