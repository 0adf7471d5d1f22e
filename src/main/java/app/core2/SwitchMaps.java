/*
 * Two lookup tables, sized by the lengths of TextBuilder.values(5) and TextBuilder.values(7). In
 * the first, slot n holds n for n from 1 to 4; in the second, for n from 1 to 6. Every other slot
 * stays 0.
 */
package app.core2;

import app.media.TextBuilder;

public abstract class SwitchMaps {
    public static final int[] typeSwitchMap = new int[TextBuilder.values(5).length];
    public static final int[] valueSwitchMap;

    static {
        // Each store needs the array to be longer than its index. Only NoSuchFieldError is caught,
        // so a shorter array makes class initialization fail.
        try {
            typeSwitchMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeSwitchMap[2] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            typeSwitchMap[3] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            typeSwitchMap[4] = 4;
        } catch (NoSuchFieldError e4) {
        }
        valueSwitchMap = new int[TextBuilder.values(7).length];
        try {
            valueSwitchMap[1] = 1;
        } catch (NoSuchFieldError e5) {
        }
        try {
            valueSwitchMap[2] = 2;
        } catch (NoSuchFieldError e6) {
        }
        try {
            valueSwitchMap[3] = 3;
        } catch (NoSuchFieldError e7) {
        }
        try {
            valueSwitchMap[4] = 4;
        } catch (NoSuchFieldError e8) {
        }
        try {
            valueSwitchMap[5] = 5;
        } catch (NoSuchFieldError e9) {
        }
        try {
            valueSwitchMap[6] = 6;
        } catch (NoSuchFieldError e10) {
        }
    }
}
