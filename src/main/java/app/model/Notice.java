/*
 * Mutable record whose kind code comes from the caller, plus texts, a time and a status.
 */
package app.model;

import java.sql.Timestamp;

public final class Notice
        extends BaseRecord
{
    public String title;
    public String url;
    public Timestamp time;
    public String content;
    public String subtitle;
    public int status;

    public Notice(final int kind)
    {
        super(kind);
    }
}
