/*
 * Builds one shared Settings instance in a static initializer, with host, path, token, label, name
 * and locale null, interval "0" and enabled false.
 */
package app.defaults;

public abstract class Defaults {

	public static final Settings settings;

	public static final DefaultsConfig config = new DefaultsConfig();

	static {
		Settings initial = new Settings();
		initial.host = null;
		initial.path = null;

		initial.token = null;
		initial.label = null;
		initial.interval = "0";

		initial.name = null;
		initial.locale = null;
		initial.enabled = false;

		settings = initial;
	}
}
