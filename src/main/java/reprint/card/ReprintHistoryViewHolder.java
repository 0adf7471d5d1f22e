package reprint.card;

import app.data.AppDataHelper;
import app.dispatch4.JsonModelParser;
import app.store.SqliteStore;

import com.ralravik.eclass.includes.MyApplication;

/**
 * One holder object serving two jobs, as its users cast its fields.
 * <p>
 * The no-argument form holds the views of one card reprint history row (MixedListAdapter type 3):
 * statusBar, statusIcon, statusWording, reasonText, dateText, totalFeeLayout, totalFeeText,
 * rejectReasonLayout, rejectReasonText, cancellationDateLayout and cancellationDateText.
 * <p>
 * The four-argument form loads a student's eLibrary plus lists (borrowed, reserved, penalties)
 * and stores them: dialogManager is the application, school the SchoolInfo, containerView the
 * student (BilingualItem), sessionId the session, counter the AppDataHelper that encrypts the
 * requests and decrypts the replies, item the JsonModelParser and typeLabel the SqliteStore of the
 * lists. dialog, reservedFragment and penaltyFragment are the borrowed, reserved and penalty
 * screens that registered themselves, told when a load ends.
 */
public final class ReprintHistoryViewHolder {

    public Object statusBar;
    public Object statusIcon;
    public Object statusWording;
    public Object reasonText;
    public Object dateText;
    public Object totalFeeLayout;
    public Object totalFeeText;
    public Object rejectReasonLayout;
    public Object rejectReasonText;
    public Object cancellationDateLayout;
    public Object cancellationDateText;

    public Object dialogManager;
    public Object school;
    public Object containerView;
    public Object sessionId;
    public Object counter;
    public Object item;
    public Object typeLabel;
    public Object dialog;
    public Object reservedFragment;
    public Object penaltyFragment;

    public ReprintHistoryViewHolder() {
    }

    public ReprintHistoryViewHolder(MyApplication app, Object school, Object student, String sessionId) {
        this.dialogManager = app;
        this.school = school;
        this.containerView = student;
        this.sessionId = sessionId;
        this.counter = new AppDataHelper(app.getAesKey());
        this.item = new JsonModelParser(12);
        this.typeLabel = new SqliteStore(app);
    }
}
