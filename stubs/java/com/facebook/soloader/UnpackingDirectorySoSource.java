// Stand-in for a SoLoader directory source that unpacks before use (minified as v_2; the served
// SoLoader keeps soDirectory protected): directory is the directory, makeDirectory() makes sure it
// exists.
package com.facebook.soloader;

import java.io.File;

public class UnpackingDirectorySoSource extends DirectorySoSource {
    public final File directory;

    public UnpackingDirectorySoSource(File soDirectory, int flags) {
        super(soDirectory, flags);
        this.directory = soDirectory;
    }

    public void makeDirectory() {
        directory.mkdirs();
    }
}
