package nativeload;

/** Loads a native library by its short name. */
public interface LibraryLoader {
    boolean loadNativeLibrary(String name);
}
