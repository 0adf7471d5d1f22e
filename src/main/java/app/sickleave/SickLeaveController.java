package app.sickleave;

import android.content.Context;

import app.core.PushMessageDb;
import app.data.AppDataHelper;
import app.model.BilingualItem;

/**
 * What the RensaTec sick-leave sync needs (BackgroundTask's sick-leave branch): apiHelper decrypts
 * the school's reply, sickLeaveDb stores the sick leaves, student is the BilingualItem they belong
 * to, and sickRecordFragment is the sick record screen redrawn when the sync ends.
 */
public final class SickLeaveController {

    public final Object apiHelper;
    public final Object sickLeaveDb;
    public final Object student;
    public final Object sickRecordFragment;

    public SickLeaveController(Context context, String aesKey, BilingualItem student, Object sickRecordFragment) {
        this.apiHelper = new AppDataHelper(aesKey);
        this.sickLeaveDb = new PushMessageDb(context, 1);
        this.student = student;
        this.sickRecordFragment = sickRecordFragment;
    }
}
