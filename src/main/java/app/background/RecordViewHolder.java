package app.background;

/**
 * The views of one record row, in the order the adapter looks them up; each adapter branch casts
 * them to the view types of its own layout.
 */
public class RecordViewHolder {

    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
    public Object seventh;
    public Object eighth;
    public Object ninth;
    public Object tenth;
}
