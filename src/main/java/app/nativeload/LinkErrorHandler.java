package app.nativeload;

import com.facebook.soloader.q_2;

/**
 * Called with an UnsatisfiedLinkError and the q_2 units; returns a boolean to its caller.
 */
public interface LinkErrorHandler {
	boolean handle(UnsatisfiedLinkError error, q_2[] units);
}
