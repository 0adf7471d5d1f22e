/*
 * Bilingual option that adds an order, a detail text and a second remark to BilingualEntry.
 */
package app.model;

/**
 * A bilingual entry with an order, a detail text and a second remark.
 */
public final class LocalizedOption
        extends BilingualEntry
{
    public int order;
    public String detail;
    public String remark2;

    /**
     * The remark argument, not detail, goes to BilingualEntry's remark and schoolCode; a null
     * remark2 is stored as an empty string.
     */
    public LocalizedOption(
            final int      id,
            final int      code,
            final String   ch,
            final String   en,
            final String   detail,
            final String   remark,
            final int      order,
            final String   remark2)
    {
        super(id, code, ch, en, remark);
        this.order = order;
        this.detail = detail;
        this.remark2 = remark2 != null ? remark2 : "";
    }

    /**
     * Leaves order at 0 and both detail and remark2 null.
     */
    public LocalizedOption(
            final int            id,
            final int            code,
            final String         ch,
            final String         en,
            final String         remark)
    {
        super(id, code, ch, en, remark);
    }
}
