/*
 * Report row that doesn't extend BaseRecord. Kind, code and status are fixed at construction while
 * the other fields stay mutable, and getters cover most of the fields.
 */
package app.model;

import java.util.Date;

public final class ReportRecord
{
    public int id;
    public final int kind;
    public int total;
    public String label;
    public final int status;
    public final int code;
    public String note;
    public Date date;
    public int flags;
    public int level;
    public int count;
    
    /**
     * Sets every field from its own argument; code comes after label, and status is the last
     * argument.
     */
    public ReportRecord(
            final int    id,
            final int    kind,
            final String label,
            final int    code,
            final String note,
            final Date   date,
            final int    count,
            final int    total,
            final int    flags,
            final int    level,
            final int    status)
    {
        this.id = id;
        this.kind = kind;
        this.label = label;
        this.code = code;
        this.note = note;
        this.date = date;
        this.count = count;
        this.total = total;
        this.flags = flags;
        this.level = level;
        this.status = status;
    }

    public final int getId()
    {
        return id;
    }

    public final int getTotal()
    {
        return total;
    }

    public final int getFlags()
    {
        return flags;
    }

    /**
     * Not an override, since this class extends only Object.
     */
    public final int getLevel()
    {
        return level;
    }

    public final String getLabel()
    {
        return label;
    }

    public final String getNote()
    {
        return note;
    }

    public final int getStatus()
    {
        return status;
    }

    /**
     * Shorter form that fixes kind 0, code 1, flags 0 and level 0, and leaves id at its default of
     * 0; for example, ReportRecord("x", "n", d, 2, 5, 1) gives getId 0, getTotal 5 and getStatus
     * 1.
     */
    public ReportRecord(
            final String label,
            final String note,
            final Date   date,
            final int    count,
            final int    total,
            final int    status)
    {
        this.kind = 0;
        this.label = label;
        this.code = 1;
        this.note = note;
        this.date = date;
        this.count = count;
        this.total = total;
        this.flags = 0;
        this.level = 0;
        this.status = status;
    }
}
