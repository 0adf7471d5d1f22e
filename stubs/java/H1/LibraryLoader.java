// Stand-in for SoLoader's system library loader hook (minified as H1.c_2): loads a library by name.
package H1;

public interface LibraryLoader {
    boolean loadLibrary(String libraryName);
}
