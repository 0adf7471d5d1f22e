/*
 * Abstract option base extending a library class; declares no members of its own.
 */
package option;

public abstract class BaseOption extends com.bumptech.glide.c_2 {}
