/*
 * Realm model object for a stored record. Its first group of fields is read and written directly
 * as public fields. The second group goes through getters and setters that only read or assign the
 * field, with no checks.
 */
package app.notes2;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Record extends RealmObject {

    /** The note's id (see EpubNote), its book, its user and where in the book it stands. */
    public String id = "";
    public int bookId;
    public int userId;
    public String href = "";
    /**
     * cfiRange has no default, and pageNum and rank are boxed, so all three may stay null.
     */
    public String cfiRange;
    public Integer pageNum;
    public String content = "";
    public String pendingSyncStatus = "NONE";

    public String recordId;
    public String name;
    public String label;
    public String note;
    public Integer rank;
    public int position;
    public int sortOrder;
    public long timestamp;
    public String status;
    public String title;

    public Record() {
        // On a Realm-generated proxy subclass the object context is injected first, so it is in
        // place before the setters below run.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Unlike id, href and content, these five start out set through setters: four to "" and
        // status to "NONE".
        setRecordId("");
        setName("");
        setLabel("");
        setNote("");
        setStatus("NONE");
    }



    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getNote() {
        return note;
    }

    public Integer getRank() {
        return rank;
    }

    public String getStatus() {
        return status;
    }

    public int getPosition() {
        return position;
    }


}
