package core;

/**
 * Loading this class forces config.Constants to initialize. It holds no state.
 */
public abstract class Bootstrap {
  static {
    // Reading the field makes sure Constants is initialized.
    Object value = config.Constants.DEFAULT;
  }
}
