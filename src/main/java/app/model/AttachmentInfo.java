/*
 * Plain mutable holder for one attachment, with no declared constructor, filled and read field by
 * field.
 */
package app.model;

import java.sql.Timestamp;

public final class AttachmentInfo 
{
    public int id;
    public float amount;
    public String type;
    public String name;
    public String caption;
    public String thumbnail;
    public String path;
    public Timestamp createdAt;
    public int status;
    public String url;
}
