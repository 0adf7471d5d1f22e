/*
 * Single shared instance of a member-less option type; use INSTANCE rather than new.
 */
package option;

public final class FillOption extends com.bumptech.glide.c_2 {

    public static final FillOption INSTANCE = new FillOption();
}
