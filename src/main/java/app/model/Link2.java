/*
 * Record of kind 5 with a title, url and icon, whose extra integers fill BaseRecord's count and
 * the level that getLevel returns.
 */
package app.model;

import java.sql.Timestamp;

public class Link2
        extends BaseRecord
{
    public final String title;
    public final String url;
    public final String icon;
    public final int    position;
    public final int    level;

    /**
     * The title also becomes the inherited name, output becomes count and modifier becomes level;
     * for example, output 7 and modifier 3 give getCount 7 and getLevel 3.
     */
    public Link2(
            final String   title,
            final String   url,
            final String   icon,
            final int      position,
            final int      output,
            final int      modifier,
            final Timestamp timestamp)
    {
        super(5);
        name = title;
        this.timestamp = timestamp;
        count = output;
        level = modifier;
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.position = position;
    }

    @Override
    public final int getLevel()
    {
        return this.level;
    }
}
