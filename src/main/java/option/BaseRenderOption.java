/*
 * Abstract base for RenderOption; adds no members to its library superclass.
 */
package option;

public abstract class BaseRenderOption extends com.bumptech.glide.c_2 {}
