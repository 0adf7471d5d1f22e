/*
 * Nine shared size option instances, INSTANCE_ZERO through INSTANCE_EIGHT. The class adds no
 * fields, so the instances differ only by identity, and a newly constructed one would match none
 * of them.
 */
package option;

public final class SizeOption extends BaseOption {

    public static final SizeOption INSTANCE_ZERO = new SizeOption();

    public static final SizeOption INSTANCE_ONE = new SizeOption();

    public static final SizeOption INSTANCE_TWO = new SizeOption();

    public static final SizeOption INSTANCE_THREE = new SizeOption();

    public static final SizeOption INSTANCE_FOUR = new SizeOption();

    public static final SizeOption INSTANCE_FIVE = new SizeOption();

    public static final SizeOption INSTANCE_SIX = new SizeOption();

    public static final SizeOption INSTANCE_SEVEN = new SizeOption();

    public static final SizeOption INSTANCE_EIGHT = new SizeOption();
}
