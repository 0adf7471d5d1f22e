/*
 * Holds one static list shared across the process; being raw-typed, it accepts any object.
 */
package app.model;

import java.util.ArrayList;

public abstract class Cache
{
    public static ArrayList cache = new ArrayList<BaseRecord>();
}
