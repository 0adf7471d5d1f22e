// Stand-in for a SoLoader directory source that unpacks before use (minified as v_2; the served
// SoLoader keeps soDirectory protected): a is the directory, b() makes sure it exists.
package com.facebook.soloader;

import java.io.File;

public class v_2 extends DirectorySoSource {
    public final File a;

    public v_2(File soDirectory, int flags) {
        super(soDirectory, flags);
        this.a = soDirectory;
    }

    public void b() {
        a.mkdirs();
    }
}
