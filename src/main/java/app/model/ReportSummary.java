/*
 * Mutable summary holding two raw lists, a date range, a total and three separate category counts.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;

public final class ReportSummary
{
    public ArrayList items;
    public ArrayList details;
    public Date startDate;
    public Date endDate;
    public int total;
    public int sickCount;
    public int absentCount;
    public int otherCount;
}
