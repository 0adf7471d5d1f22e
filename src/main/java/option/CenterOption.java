/*
 * Single shared instance of a member-less option type; use INSTANCE rather than new.
 */
package option;

public final class CenterOption extends com.bumptech.glide.c_2 {

    public static final CenterOption INSTANCE = new CenterOption();
}
