// Stand-in for the Alipay SDK's device-risk token provider (apmidentity, not served here): it hands
// out the token holder whose payload goes out as "ap_q". Without the security SDK there is no
// token, so obtain() gives null and the request goes out without one.
package app.tasks;

public final class TaskHolderProvider {
    public static TaskHolder obtain() {
        return null;
    }

    /** A device-risk token: its payload bytes. */
    public static final class TaskHolder {
        public final Object payload;

        public TaskHolder(byte[] payload) {
            this.payload = payload;
        }
    }
}
