/*
 * Maps each ConsoleMessage.MessageLevel ordinal to a switch code: ERROR to 1, WARNING to 2, and
 * every other level to 0. Catching NoSuchFieldError leaves a code at 0 if that constant is absent
 * at run time.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import android.webkit.ConsoleMessage;

public abstract class ConsoleLevelMap {
    public static final int[] $SwitchMap$android$webkit$ConsoleMessage$MessageLevel;

    static {
        int[] levels = new int[ConsoleMessage.MessageLevel.values().length];
        try {
            levels[ConsoleMessage.MessageLevel.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ConsoleMessage.MessageLevel.WARNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$webkit$ConsoleMessage$MessageLevel = levels;
    }
}
