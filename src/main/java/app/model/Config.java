/*
 * Plain mutable holder of three integer codes and four text fields.
 */
package app.model;

public final class Config 
{
    public int    type;
    
    public int    sequence;
    
    public int    status;
    
    public String title;
    public String subtitle;
    public String footer;

    public String body;
}
