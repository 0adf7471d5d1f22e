package support;

/** Native library loading help: maps a library name to its file name. */
public final class LoaderSupport {
    public final int kind;

    public LoaderSupport(int kind) {
        this.kind = kind;
    }

    /** "foo" gives "libfoo.so"; a name that already is a file name is kept. */
    public static String mapLibraryName(String library) {
        if (library.startsWith("lib") && library.endsWith(".so")) {
            return library;
        }
        return System.mapLibraryName(library);
    }
}
