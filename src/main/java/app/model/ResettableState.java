/*
 * One shared instance holds login, lock and remember-me flags, a user type and four session and
 * user strings, all of which reset clears together.
 */
package app.model;

/**
 * Shared mutable state that can be cleared with {@link #reset()}.
 */
public final class ResettableState
{
    public static final ResettableState instance = new ResettableState();
    
    public boolean loggedIn;
    public boolean locked;
    public boolean rememberMe;
    public int userType;
    public String  sessionId;
    public String  userCode;
    public String  userName;
    public String  userRole;

    /**
     * Returns every field to its default value of false, 0 or null.
     */
    public final void 
    reset()
    {
        loggedIn = false;
        locked = false;
        rememberMe = false;
        userType = 0;
        sessionId = null;
        userCode = null;
        userName = null;
        userRole = null;
    }
}
