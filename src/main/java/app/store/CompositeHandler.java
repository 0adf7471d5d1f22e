package app.store;

/**
 * Holds a pair of objects for the login key exchange: primary is the RSA public key sent to the
 * school, secondary the private key kept to read the school's answer.
 */
public class CompositeHandler {

    public Object primary;

    public Object secondary;

    public CompositeHandler() {}
}
