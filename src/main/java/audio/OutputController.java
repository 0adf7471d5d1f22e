package audio;

/** An audio output that offloaded tracks ask for more data. */
public interface OutputController {
    void onDataRequest();
}
