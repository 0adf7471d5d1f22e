/*
 * Immutable entry that pairs a message text with a timestamp and a type code; the constructor
 * takes the time first.
 */
package app.model;

import java.sql.Timestamp;

public final class Session
{
    public final String message;
    public final Timestamp time;
    public final int type;

    public Session(
            final Timestamp time,
            final String    mesage,
            final int type)
    {
        this.time = time;
        this.message = mesage;
        this.type = type;
    }
}
