/*
 * Mutable record of kind 8 with one date and several numeric and text fields.
 */
package app.model;

import java.util.Date;

public final class Report
        extends BaseRecord
{
    public Date date;
    public String place;
    public int duration;
    public int priority;
    public String owner;
    public String description;

    public Report()
    {
        super(8);
    }
}
