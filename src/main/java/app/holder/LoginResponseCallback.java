/*
 * Combines a time-ordered ring buffer, a bit writer for a byte grid and a Volley listener for the
 * login server's reply, all over the same four fields. The ring buffer keeps long timestamps in
 * times and values in values as parallel arrays: push appends at the tail, poll and pollAtOrBefore
 * remove from the head, and grow doubles both arrays when full. setBit and writeNeighborhood read
 * characters from a String in times and write bytes into values. Each group relies on times and
 * values holding the types it casts them to.
 */
package app.holder;

import com.google.common.base.Preconditions;
import app.version.VersionCheckCallback;
import com.ralravik.eclass.includes.versionchecker.VersionChecker;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralravik.eclass.login.LoginActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseCallback implements Response.Listener<JSONObject> {
    /**
     * Index of the oldest ring-buffer entry. In setBit it is added to negative x positions.
     */
    public int head;

    public Object times;

    public Object values;

    /**
     * Number of stored entries. In setBit it is the row width of the byte grid and is added to
     * negative y positions.
     */
    public int size;

    /**
     * Starts empty with capacity 10 in both parallel arrays.
     */
    public LoginResponseCallback() {
        this.head = 0;
        this.times = new long[10];
        this.values = new Object[10];
    }

    public void grow() {
        // Only acts when full. Example: capacity 10, head 7, size 10. The 3 entries at indexes 7
        // to 9 move to 0 to 2, and the 7 at indexes 0 to 6 move to 3 to 9. The result is capacity
        // 20 with head 0 and order kept.
        if (size < ((Object[]) values).length) return;
        int newCapacity = ((Object[]) values).length * 2;
        long[] newTimes = new long[newCapacity];
        Object[] newValues = new Object[newCapacity];
        int index = head;
        int before = ((Object[]) values).length - index;
        System.arraycopy((long[]) times, index, newTimes, 0, before);
        System.arraycopy((Object[]) values, head, newValues, 0, before);
        int after = head;
        if (after > 0) {
            System.arraycopy((long[]) times, 0, newTimes, before, after);
            System.arraycopy((Object[]) values, 0, newValues, before, head);
        }
        times = newTimes;
        values = newValues;
        head = 0;
    }

    public synchronized void push(long time, Object value) {
        // A timestamp not later than the newest stored one empties the buffer first, so times
        // always rise from head to tail. For example, head 8, size 3 and capacity 10 give the
        // newest entry at index (8+3-1)%10 = 0.
        if (size > 0) {
            int index = (head + size - 1) % ((Object[]) values).length;
            if (time <= ((long[]) times)[index]) clear();
        }
        grow();
        ((Object[]) values)[(head + size) % ((Object[]) values).length] = value;
        ((long[]) times)[(head + size) % ((Object[]) values).length] = time;
        size++;
    }

    public Object removeHead() {
        // Throws IllegalStateException on an empty buffer. The value slot is nulled, while the
        // time slot keeps its old number.
        Preconditions.checkState(size > 0);
        Object value = ((Object[]) values)[head];
        ((Object[]) values)[head] = null;
        head = (head + 1) % ((Object[]) values).length;
        size--;
        return value;
    }

    public synchronized Object poll() {
        return size == 0 ? null : removeHead();
    }

    /**
     * Removes head entries whose time is at or before upTo and returns the last one removed, or
     * null if none was removed; every earlier entry is discarded. When condition is false it also
     * takes a later entry if that entry is strictly closer to upTo than the previous one. Example:
     * times 3, 5, 9 and upTo 6 remove 3 and 5, return the value at 5 and keep 9. Times 3 and 7
     * with condition false remove both and return 7, since 7 is 1 away and 3 is 3 away.
     */
    public Object pollUntil(long upTo, boolean condition) {
        long minDistance = Long.MAX_VALUE;
        Object minT = null;
        while (size > 0) {
            long distance = upTo - ((long[]) times)[head];
            if (distance < 0 && (condition || -distance >= minDistance)) break;
            minT = removeHead();
            minDistance = distance;
        }
        return minT;
    }

    public synchronized void clear() {
        head = 0;
        size = 0;
        Arrays.fill((Object[]) values, null);
    }

    public synchronized Object pollAtOrBefore(long time) {
        return pollUntil(time, true);
    }

    public synchronized int size() {
        return size;
    }

    /**
     * Sets one byte of the grid in values to 1 or 0 from one bit of the character at index in the
     * String held in times. Example of the wrap: head 10 and posX -1 give posX 9, and posY moves
     * by 4 - (14 % 8) = -2.
     */
    public void setBit(int adjustedX, int adjustedY, int index, int bitPosition) {
        int posX = adjustedX;
        int posY = adjustedY;
        // Negative positions wrap around to the opposite edge of the grid.
        if (posX < 0) {
            posX += head;
            posY += 4 - (head + 4) % 8;
        }
        if (posY < 0) {
            posY += size;
            posX += 4 - (size + 4) % 8;
        }
        // Take the given bit (1 = most significant) of the character at index.
        boolean hasBit = ((((String) times).charAt(index) & (1 << (8 - bitPosition))) != 0);
        ((byte[]) values)[posX * size + posY] = hasBit ? (byte) 1 : (byte) 0;
    }

    public void writeNeighborhood(int x, int y, int index) {
        // Places the eight bits of one character in the block ending at (x, y).
        setBit(x - 2, y - 2, index, 1);
        setBit(x - 2, y - 1, index, 2);
        setBit(x - 1, y - 2, index, 3);
        setBit(x - 1, y - 1, index, 4);
        setBit(x - 1,     y, index, 5);
        setBit(x    , y - 2, index, 6);
        setBit(x    , y - 1, index, 7);
        setBit(x    ,     y, index, 8);
    }

    /**
     * A missing MethodResult skips everything. A missing SchoolListVersion gives 0, and a missing
     * LatestAppVersion leaves version 0 with no forced update. The VersionCheckCallback is always
     * registered on the checker. If an update is required, the checker's dialog is shown with the
     * force flag; otherwise LoginActivity.updateSchoolData runs at once.
     */
    @Override
    public void onResponse(JSONObject response) {
        JSONObject resultObj = null;

        try {
            resultObj = response.getJSONObject("MethodResult");

            resultObj.toString();

            boolean needToUpdate = false;
            Boolean forceToUpdate = false;

            int lastestSchoolModifiedTime;
            try {
                lastestSchoolModifiedTime = resultObj.getInt("SchoolListVersion");
            } catch( JSONException jsone) {
                lastestSchoolModifiedTime = 0;
                jsone.printStackTrace();
            }

            int lastestVersion = 0;
            try {
                JSONObject versionObj = resultObj.getJSONObject("LatestAppVersion");
                lastestVersion = versionObj.getInt("VersionCode");

                if(versionObj.getInt("ForceUpdate") == 1) {
                    forceToUpdate = true;
                } else {
                    forceToUpdate = false;
                }
            } catch ( JSONException jsone) {
                jsone.printStackTrace();
            }
            final int latestSchoolModifiedTime = lastestSchoolModifiedTime;
            final JSONObject latestResultObj = resultObj;

            VersionChecker updateDialog = new VersionChecker((LoginActivity) this.times, lastestVersion);

            updateDialog.setVersionUpdateListener(new VersionCheckCallback(this, latestSchoolModifiedTime, latestResultObj, 3));
            if( updateDialog.isRequireUpdate() ) {
                needToUpdate = true;
            }

            final LoginActivity activity = (LoginActivity) this.values;

            if(needToUpdate) {
                updateDialog.showVersionUpdateDialog(forceToUpdate);
            } else {
                LoginActivity.updateSchoolData(activity, head, lastestSchoolModifiedTime, resultObj, size);
            }

            // Get and store "Privacy Policy"'s "Last Update" date, "Terms of Use"'s "Last Update" date
            try {
                // Dates are saved as Date.toString() text and compared in that form. A new or
                // changed date overwrites the stored text and resets its Check flag to false, and
                // an unchanged date leaves both. A ParseException on either date skips all of
                // these writes; a missing key ends the method through the outer catch. commit()
                // writes synchronously.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Date privacyLastUpdate = sdf.parse(resultObj.getString("PrivacyPolicyLastUpdate"));
                Date termsLastUpdate = sdf.parse(resultObj.getString("TermsOfUseLastUpdate"));

                // Get privacy policy & term of use last update date save from last time
                SharedPreferences privacySharedPrefsRead = activity.app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String privacyLastUpdateSharedPrefs = privacySharedPrefsRead.getString("privacyLastUpdate", null);
                String termsLastUpdateSharedPrefs = privacySharedPrefsRead.getString("termsLastUpdate", null);

                SharedPreferences.Editor privacySharedStringPrefsEditor = privacySharedPrefsRead.edit();

                if (privacyLastUpdateSharedPrefs == null){
                    // First time store (initial)
                    privacySharedStringPrefsEditor.putString("privacyLastUpdate",privacyLastUpdate.toString());
                    privacySharedStringPrefsEditor.putBoolean("privacyLastUpdateCheck",false);
                }
                else if (!privacyLastUpdate.toString().equals(privacyLastUpdateSharedPrefs)) {
                    // Compare latest privacy policy date with saved privacy policy date
                    privacySharedStringPrefsEditor.putString("privacyLastUpdate",privacyLastUpdate.toString());
                    privacySharedStringPrefsEditor.putBoolean("privacyLastUpdateCheck",false);
                }

                if (termsLastUpdateSharedPrefs == null){
                    // First time store (initial)
                    privacySharedStringPrefsEditor.putString("termsLastUpdate",termsLastUpdate.toString());
                    privacySharedStringPrefsEditor.putBoolean("termsLastUpdateCheck",false);
                }
                else if (!termsLastUpdate.toString().equals(termsLastUpdateSharedPrefs)) {
                    // Compare latest terms of use date with saved terms of use date
                    privacySharedStringPrefsEditor.putString("termsLastUpdate",termsLastUpdate.toString());
                    privacySharedStringPrefsEditor.putBoolean("termsLastUpdateCheck",false);
                }
                privacySharedStringPrefsEditor.commit();

            } catch (ParseException pe) {
                pe.printStackTrace();
            }

        } catch ( JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * Stores float arrays whose lengths must keep times to values at 3:2, checked in long
     * arithmetic so large lengths cannot overflow. For example, lengths 3 and 2 pass, while 2 and
     * 2 throw IllegalArgumentException.
     */
    public LoginResponseCallback(int head, float[] times, float[] values, int size) {
        this.head = head;
        Preconditions.checkArgument(times.length * 2L == values.length * 3L);
        this.times = times;
        this.values = values;
        this.size = size;
    }

    /**
     * Leaves head and size at 0 and both arrays null.
     */
    public LoginResponseCallback(int kind) {}
}
