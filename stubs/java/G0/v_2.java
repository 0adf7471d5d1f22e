// Stand-in for media3's private DefaultExtractorsFactory.ExtensionLoader (R8-minified as
// G0.v_2): finds the constructor of an optional extractor extension by class name.
package G0;

import androidx.media3.extractor.Extractor;

import java.lang.reflect.Constructor;

public class v_2 {
    private final String className;
    private final Class<?>[] parameterTypes;

    public v_2(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    /** The extension's constructor; ClassNotFoundException when the extension is absent. */
    public Constructor<? extends Extractor> f() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).asSubclass(Extractor.class).getConstructor(parameterTypes);
    }
}
