package load;

import java.io.File;

/** Writes a decoded result to a file. */
public interface ResultEncoder {
    int getEncodeStrategy(LoadOptions options);

    boolean saveToFile(Object data, File file, LoadOptions options);
}
