// Stand-in for the constructor supplier of media3's private DefaultExtractorsFactory.ExtensionLoader
// (R8-minified as G0.v_2): finds the constructor of an optional extractor extension by class name.
package G0;

import androidx.media3.extractor.Extractor;

import java.lang.reflect.Constructor;

public class ConstructorSupplier {
    private final String className;
    private final Class<?>[] parameterTypes;

    public ConstructorSupplier(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    /** The extension's constructor; ClassNotFoundException when the extension is absent. */
    public Constructor<? extends Extractor> getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).asSubclass(Extractor.class).getConstructor(parameterTypes);
    }
}
