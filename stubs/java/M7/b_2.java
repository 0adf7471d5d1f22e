// Stand-in for the Alipay SDK's file helper (R8-minified as M7.b_2; the SDK is not served).
package M7;

import java.io.File;

public class b_2 {
    /** Deletes the file or directory at path, with everything under it. */
    public static boolean g(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
