package app.record;

/** One outgoing chat message with its sender, peer, session mode and signature. */
public final class MessageRecord {
    public String subject;
    public String message;
    public String senderName;
    public String token;
    public String publicKey;
    public String signature;
    public String friendName;
    public int mode;
    public String friendDomain;
}
