/*
 * Record of kind 6 whose id, name and description go to its own code, title and message fields,
 * not BaseRecord's.
 */
package app.model;

public final class Notification2
        extends BaseRecord
{
    public final int code;
    public final String title;
    public final String message;

    public Notification2(
            final int id,
            final String name,
            final String description)
    {
        super(6);
        code = id;
        this.title = name;
        message = description;
    }
}
