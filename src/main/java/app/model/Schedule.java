/*
 * Mutable record of kind 8 with a date range, texts, priority, capacity and float latitude and
 * longitude.
 */
package app.model;

import java.util.Date;

public final class Schedule
        extends BaseRecord
{
    public Date startDate;
    public Date endDate;
    public String location;
    public String owner;
    public String notes;
    public int priority;
    public int capacity;
    public float latitude;
    public float longitude;

    public Schedule()
    {
        super(8);
    }
}
