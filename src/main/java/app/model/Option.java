/*
 * Immutable option whose constructor takes name before order, unlike the field order, so callers
 * pass id, name, order and then description.
 */
package app.model;

public final class Option
{
    public final int id;
    public final int order;
    public final String name;
    public final String description;
    
    public Option(
            final int    id,
            final String name,
            final int    order,
            final String description)
    {
        this.id = id;
        this.order = order;
        this.name = name;
        this.description = description;
    }
}
