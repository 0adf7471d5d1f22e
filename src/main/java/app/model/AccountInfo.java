package app.model;

/**
 * One parent account stored on the device (table account_info).
 */
public class AccountInfo {

    public int appAccountId;

    /** AccountStatus: 0 not on this device, 1 logged in, 2 no active student, 3 suspended,
     * 4 licence expired, 5 deleted, 6 logged out / password changed, 7 blacklisted. */
    public int status;

    public String userLogin;

    /** The password as stored (EncryptedPassword), or as typed for a new login. */
    public String password;

    public String accountType;

    public String schoolCode;

    public AccountInfo() {}

    public AccountInfo(int appAccountId, int status, String userLogin, String password, String accountType, String schoolCode) {
        this.appAccountId = appAccountId;
        this.status = status;
        this.userLogin = userLogin;
        this.password = password;
        this.accountType = accountType;
        this.schoolCode = schoolCode;
    }
}
