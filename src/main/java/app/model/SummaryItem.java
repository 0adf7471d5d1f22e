/*
 * Plain mutable key and value pair with an order number.
 */
package app.model;

public final class SummaryItem
{
    public String key;
    public int order;
    public String value;
}
