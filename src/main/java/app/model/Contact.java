/*
 * Record of kind 4, a code no other shown subclass uses, holding three strings fixed at
 * construction.
 */
package app.model;

public final class Contact
        extends BaseRecord
{
    public final String code;
    public final String label;
    public final String note;

    public Contact(
            final String id,
            final String code,
            final String label)
    {
        super(4);

        this.code = id;
        this.label = code;
        this.note = label;
    }
}
