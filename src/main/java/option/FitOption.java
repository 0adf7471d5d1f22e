/*
 * Single shared instance of a member-less option type; use INSTANCE rather than new.
 */
package option;

public final class FitOption extends com.bumptech.glide.c_2 {

    public static final FitOption INSTANCE = new FitOption();
}
