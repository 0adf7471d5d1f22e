package app.attachment;

/**
 * Receives the caption typed for a photo the user has picked or taken, once it is to be sent.
 */
public interface AttachmentListener {

    void returnPhotoResult(String text);
}
