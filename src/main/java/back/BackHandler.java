package back;

/** Receives the system back gesture. */
public interface BackHandler {
    void handleBack();
}
