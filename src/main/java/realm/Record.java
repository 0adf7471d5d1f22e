/*
 * Realm model object holding one publication's metadata as public fields: mostly nullable strings
 * and boxed integers, plus an int status. Apart from status, which has a setter, fields are read
 * through plain getters and written directly.
 */
package realm;

import io.realm.RealmObject;

import io.realm.internal.RealmObjectProxy;

public class Record extends RealmObject {

    public String identifier;

    public String language;

    public String publisher;

    public String author;

    public String subject;

    /**
     * date and modified are kept as plain strings; nothing here parses them.
     */
    public String date;

    public String description;

    public String contributor;

    public String source;

    public String title;

    public String modified;

    public String rights;

    public String seriesPosition;

    public String href;

    public String mediaType;

    public String location;

    /**
     * width, height and pageCount are boxed Integers, so each can be null, unlike status.
     */
    public Integer width;

    public Integer height;

    public String series;

    public Integer pageCount;

    public String coverPath;

    /**
     * status is a primitive int, so unlike the other fields it is never null; every new record
     * starts at -1 from the constructor.
     */
    public int status;

    /**
     * When Realm creates this as a managed proxy, the object context is injected first, so the
     * proxy is wired up before setStatus writes the field.
     */
    public Record() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setStatus(-1);
    }

    public String getModified() {
        return modified;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLanguage() {
        return language;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubject() {
        return subject;
    }

    public String getSeries() {
        return series;
    }

    public Integer getPageCount() {
        return  pageCount;
    }

    public String getHref() {
        return  href;
    }

    public String getCoverPath() {
        return  coverPath;
    }

    public int getStatus() {
        return status;
    }

    public Integer getHeight() {
        return height;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getSource() {
        return source;
    }

    public Integer getWidth() {
        return width;
    }

    public String getLocation() {
        return location;
    }

    public String getSeriesPosition() {
        return seriesPosition;
    }

    public String getRights() {
        return rights;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getContributor() {
        return contributor;
    }
}
