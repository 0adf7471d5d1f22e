package app.background;

/**
 * What the homework screen's requests and their listeners share: the application, the school
 * (SchoolInfo), the student (BilingualItem), the session id, the request encoder and builder, the
 * local store of homework (LocalDataStore), the JSON parser (wrapper), and the screen itself
 * (fragment, also told when a refresh ends through refreshListener).
 */
public final class RequestHelper {
    public Object application;
    public Object school;
    public Object student;
    public Object sessionId;
    public Object encoder;
    public Object requestBuilder;
    public Object dataStore;
    public Object wrapper;
    public Object refreshListener;
    public Object fragment;
}
