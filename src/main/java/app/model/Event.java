/*
 * Mutable record of kind 8, the same kind as Report and Schedule, holding a date range, integer
 * codes and texts.
 */
package app.model;

import java.util.Date;

public final class Event
        extends BaseRecord
{
    public Date startDate;
    public Date endDate;
    public int capacity;
    public int priority;
    public int kind2;
    public int rating;
    public String location;
    public String owner;
    public String notes;

    public Event()
    {
        super(8);
    }
}
