/*
 * Base for list records: each subclass fixes its kind code through the constructor, and getLevel
 * returns 0 unless overridden.
 */
package app.model;

import java.sql.Timestamp;

public abstract class BaseRecord
{
    public String name;
    public int    index;
    public int    kind;
    public int    count;
    public Timestamp timestamp;
    public String remark;
    
    public BaseRecord(
            final int k)
    {
        kind = k;
    }

    public int getCount()
    {
        return count;
    }

    public int getLevel()
    {
        return 0;
    }
}
