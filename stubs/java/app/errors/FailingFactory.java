// Stand-in for the failing creator inside gson's ConstructorConstructor (a lambda there): it
// throws its message when asked for an instance.
package app.errors;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

public final class FailingFactory implements ObjectConstructor<Object> {
    public final String message;
    public final boolean ioError;

    public FailingFactory(String message, boolean ioError) {
        this.message = message;
        this.ioError = ioError;
    }

    @Override
    public Object construct() {
        if (ioError) {
            throw new JsonIOException(message);
        }
        throw new RuntimeException(message);
    }
}
