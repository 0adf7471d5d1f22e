/*
 * Bundles a message with its group user info and a display name. The message and group are fixed
 * at construction, while name can be reassigned; the static getters read the fields of the given
 * instance.
 */
package app.groupmessage;

import app.model.GroupUserInfo;
import app.model.ReportRecord;

public final class ChatItemInfo {

    public final ReportRecord message;
    public final GroupUserInfo group;

    public String name;

    public ChatItemInfo(ReportRecord message, GroupUserInfo group, String name) {
        this.message = message;
        this.group = group;
        this.name = name;
    }

    public static GroupUserInfo getGroup(ChatItemInfo info) {
        return info.group;
    }

    public static String getName(ChatItemInfo info) {
        return info.name;
    }

}
