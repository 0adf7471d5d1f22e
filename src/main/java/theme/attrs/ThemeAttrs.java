/*
 * Holds one fixed array of attribute resource IDs in a public static field.
 */
package theme.attrs;

public abstract class ThemeAttrs {
    public static final int[] attrs = new int[]{16842948, 16842987, 16842993, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969240, 2130969608, 2130969701, 2130969713};
}
