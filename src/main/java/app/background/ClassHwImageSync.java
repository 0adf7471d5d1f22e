package app.background;

/**
 * What a class-homework image sync works with: the request helper that decrypts the answer, the
 * student, the local store the image paths go to, and the homework screen to refresh (may be null).
 */
public class ClassHwImageSync {

    public Object apiClient;
    public Object student;
    public Object dataStore;
    public Object fragment;

    public ClassHwImageSync(Object apiClient, Object student, Object dataStore, Object fragment) {
        this.apiClient = apiClient;
        this.student = student;
        this.dataStore = dataStore;
        this.fragment = fragment;
    }
}
