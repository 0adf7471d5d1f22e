/*
 * Record with contact texts, parent and own ids, a date, an icon resource and a level; getCount
 * and getLevel report the icon resource and the level.
 */
package app.model;

import java.sql.Timestamp;

public final class Person
        extends BaseRecord
{
    public String  title;
    public String  address;
    public String  email;
    public String  phone;
    public int     parentId;
    public int     id;
    public Timestamp birthday;
    public int     iconResource;
    public int     level;

    /**
     * Fixes kind 1, stores oid as both title and name, and stores time as both birthday and the
     * inherited timestamp.
     */
    public Person(
            final int pos,
            final int id,
            final String oid,
            final String name,
            final String address,
            final String info,
            final Timestamp time,
            final int iconResource,
            final int level)
    {
        super(1);
        this.id = id;
        this.parentId = pos;
        title = oid;
        this.name = oid;
        email = name;
        phone = address;
        this.address = info;
        birthday = time;
        timestamp = time;
        this.iconResource = iconResource;
        this.level = level;
    }

    @Override
    public final int getCount()
    {
        return iconResource;
    }

    @Override
    public final int getLevel()
    {
        return level;
    }

    /**
     * Takes any kind and leaves every field at its default, so getCount and getLevel both return
     * 0.
     */
    public Person(int kind) {
        super(kind);
    }
}
