package app.groupmessage;

/**
 * Marks the screen that hosts a group-message image page (GroupMessageImageActivity), so the page
 * knows it sits in the full-screen image viewer.
 */
public interface MessageImageCallback {
}
