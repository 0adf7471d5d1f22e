package lookahead;

import java.lang.reflect.Method;

/**
 * Data Matrix look-ahead: the mode that encodes the rest of the message best from a position.
 * The rule is zxing's HighLevelEncoder.lookAheadTest (package-private there, so reached by
 * reflection).
 */
public final class ModeLookahead {
    private static Method lookAheadTest;

    private ModeLookahead() {
    }

    public static int nextMode(CharSequence message, int position, int currentMode) {
        try {
            if (lookAheadTest == null) {
                Method method = Class.forName("com.google.zxing.datamatrix.encoder.HighLevelEncoder")
                        .getDeclaredMethod("lookAheadTest", CharSequence.class, int.class, int.class);
                method.setAccessible(true);
                lookAheadTest = method;
            }
            return (Integer) lookAheadTest.invoke(null, message, position, currentMode);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
