// Stand-in for fetch2's Request (com.tonyodev.fetch2; fetch2 is not served): a download to make,
// from url into the file at file, in a group.
package com.tonyodev.fetch2;

public class Request {
    private final String url;
    private final String file;
    private int groupId;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** Downloads are told apart by their target file, as fetch2 does. */
    public int getId() {
        return file.hashCode();
    }
}
