package app.nativeload;

import com.facebook.soloader.SoSource;

/**
 * Called with an UnsatisfiedLinkError and the SoSource units; returns a boolean to its caller.
 */
public interface LinkErrorHandler {
	boolean handle(UnsatisfiedLinkError error, SoSource[] units);
}
