/*
 * Plain mutable holder of two texts and two integers.
 */
package app.model;

public final class SimpleRecord
{
    public String name;
    public String description;
    public int code;
    public int count;
}
