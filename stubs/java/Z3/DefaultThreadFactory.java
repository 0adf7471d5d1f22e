// Stand-in for Glide's executor thread factory (minified package Z3): whether its threads forbid
// network access, and the factory it belongs to.
package Z3;

public class DefaultThreadFactory {
    public final boolean strict;
    public final Object owner;

    public DefaultThreadFactory(boolean strict, Object owner) {
        this.strict = strict;
        this.owner = owner;
    }
}
