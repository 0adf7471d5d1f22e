/*
 * Four shared render option instances; the class adds no fields, so they differ here only by
 * identity.
 */
package option;

public final class RenderOption extends BaseRenderOption {

    public static final RenderOption INSTANCE_ZERO = new RenderOption();

    public static final RenderOption INSTANCE_ONE = new RenderOption();

    public static final RenderOption INSTANCE_TWO = new RenderOption();

    public static final RenderOption INSTANCE_THREE = new RenderOption();
}
