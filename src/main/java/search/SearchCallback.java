package search;

/**
 * Receives the text the user searches for.
 */
public interface SearchCallback {

    void onSubmit(String text);
}
