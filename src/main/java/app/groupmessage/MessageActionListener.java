/*
 * Handles taps on a message's actions in the chat screen, chosen by actionType: 0 opens the delete
 * dialog, 1 starts the forward screen and any other value sets up a reply. Every branch first
 * hides the item list layout, its shadow and the cancel view, shows the chat box again and
 * refreshes the message adapter. The reply branch stores the target on the fragment's
 * replyMessageId, where ChatInputCallbacks.finishRecording reads it. It also fills the reply
 * preview with the sender's name and a type icon, text, sticker or image.
 */
package app.groupmessage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;

import com.ralravik.eclass.R;
import com.ralravik.eclass.groupmessage.GroupMessageForwardActivity;

import app.model.GroupMember;
import app.model.ReportRecord;
import app.model.GroupUserInfo;
import app.model2.AppUtils;
import app.ui.TaskHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Each instance is bound to one message and one action, both fixed at construction.
 */
public final class MessageActionListener implements View.OnClickListener {
    public final int actionType;
    public final MessagingFragment fragment;
    public final ReportRecord message;

    public MessageActionListener(MessagingFragment fragment, ReportRecord message, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        ReportRecord message = this.message;
        MessagingFragment fragment = this.fragment;
        switch (this.actionType) {
            case 0: {
                // message.count is looked up as the sender's member id; a missing member is
                // treated as someone other than the current user.
                GroupMember member = fragment.database.getMemberById(message.count);
                // The cutoff is 24 hours, or 86,400,000 ms, before now.
                Date cutoff = new Date(System.currentTimeMillis() - 86400000L);
                fragment.itemListLayout.setVisibility(View.INVISIBLE);
                fragment.itemListShadow.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                Bundle args = new Bundle();
                // When currentMember.memberType is "A", deletion is allowed for any message.
                if (fragment.currentMember.memberType.equals("A")) {
                    args.putBoolean("isCannotDelete", false);
                } else if (member != null && member.userId == fragment.currentUser.id) {
                    if (message.date.before(cutoff)) {
                        args.putBoolean("isCannotDelete", true);
                    } else {
                        args.putBoolean("isCannotDelete", false);
                    }
                } else {
                    args.putBoolean("isCannotDelete", true);
                    args.putBoolean("isNotAdmin", true);
                }
                GroupDeleteDialogFragment dlg = new GroupDeleteDialogFragment();
                dlg.setArguments(args);
                // The dialog reports back to the fragment's currentFragment with request code 4.
                dlg.setTargetFragment(fragment.currentFragment, 4);
                dlg.show(fragment.getActivity().getSupportFragmentManager(), (String) null);
                return;
            }
            case 1: {
                fragment.itemListShadow.setVisibility(View.INVISIBLE);
                fragment.itemListLayout.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                Intent intent = new Intent(fragment.getActivity(), GroupMessageForwardActivity.class);
                Bundle args = new Bundle();
                args.putInt("appUserInfoID", fragment.currentUser.id);
                // The forward screen gets the current user id, this message's id and the group's
                // groupId, and its result returns with request code 5.
                args.putInt("selectedAppGroupMessageID", message.id);
                args.putInt("groupMessageID", fragment.currentGroup.groupId);
                intent.putExtras(args);
                fragment.startActivityForResult(intent, 5);
                return;
            }
            default: {
                fragment.itemListShadow.setVisibility(View.INVISIBLE);
                fragment.itemListLayout.setVisibility(View.INVISIBLE);
                fragment.cancelView.setVisibility(View.INVISIBLE);
                fragment.chatBox.setVisibility(View.VISIBLE);
                fragment.replyContentView.setVisibility(View.VISIBLE);
                fragment.messageAdapter.notifyDataSetChanged();
                fragment.chatBox.editText.requestFocus();
                // The reply target is taken from message.kind, not message.id, and finishRecording
                // passes it into the new record.
                fragment.replyMessageId = message.kind;
                // A placeholder sender with id 0 is used when the message's member no
                // longer exists.
                GroupUserInfo senderInfo = new GroupUserInfo(0, 0, "(已刪除)", "(Removed)", "TEMP", fragment.currentUser.schoolCode);
                GroupMember senderMember = fragment.database.getMemberById(message.count);
                if (senderMember != null) {
                    // When the member still exists, the user info found for its userId replaces
                    // the placeholder.
                    senderInfo = fragment.database.findUserInfoById(senderMember.userId);
                }
                // The current user's own messages show the localised you string; other senders
                // show their English name when the app language is en, and their Chinese name
                // otherwise.
                if (senderInfo.id == fragment.currentUser.id) {
                    fragment.replyName.setText(fragment.app.getString(R.string.you));
                } else if (AppUtils.getAppLanguage().equals("en")) {
                    fragment.replyName.setText(senderInfo.englishName);
                } else {
                    fragment.replyName.setText(senderInfo.chineseName);
                }
                // All three preview views are hidden and cleared first, so a preview from an
                // earlier reply does not linger.
                fragment.replyImage.setVisibility(View.GONE);
                fragment.replyStickerImage.setVisibility(View.GONE);
                fragment.replyTypeIcon.setVisibility(View.GONE);
                fragment.replyImage.setImageResource(android.R.color.transparent);
                fragment.replyTypeIcon.setImageResource(android.R.color.transparent);
                if (message.note.equals("A")) {
                    fragment.replyTypeIcon.setVisibility(View.VISIBLE);
                    fragment.replyTypeIcon.setImageResource(R.drawable.ic_mic_white_48dp);
                    fragment.replyMessageText.setText(message.label);
                    return;
                }
                if (message.note.equals("S")) {
                    fragment.replyTypeIcon.setVisibility(View.VISIBLE);
                    fragment.replyTypeIcon.setImageResource(R.drawable.stickers_chatlist_p);
                    fragment.replyMessageText.setText(fragment.getContext().getResources().getString(R.string.sticker));
                    // The sticker URL is the eclass.stickerUrl base plus the label; if it fails to
                    // parse or fails either the URLUtil or the WEB_URL check, the sticker image
                    // stays hidden while the icon and text remain.
                    String url = System.getProperty("eclass.stickerUrl", "https://apps.school.example") + message.label;
                    try {
                        new URL(url);
                        if (!URLUtil.isValidUrl(url) || !Patterns.WEB_URL.matcher(url).matches()) {
                            return;
                        }
                    } catch (MalformedURLException e) {
                        return;
                    }
                    fragment.replyStickerImage.setVisibility(View.VISIBLE);
                    // Glide loads it centre-cropped, with no disk cache and no animation, over a
                    // transparent placeholder.
                    Glide.with(fragment.app).load(url).placeholder(android.R.color.transparent)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop()
                            .into(fragment.replyStickerImage);
                    return;
                }
                if (message.note.equals("I")) {
                    fragment.replyImage.setVisibility(View.VISIBLE);
                    fragment.replyTypeIcon.setVisibility(View.VISIBLE);
                    fragment.replyTypeIcon.setImageResource(R.drawable.ic_image_white_48dp);
                    // An empty caption falls back to the localised image string.
                    if (message.label.isEmpty()) {
                        fragment.replyMessageText.setText(fragment.app.getString(R.string.image));
                    } else {
                        fragment.replyMessageText.setText(message.label);
                    }
                    // Only a locally stored attachment is shown; with no path the image view stays
                    // visible but empty.
                    String localPath = fragment.database.getAttachmentPath(message.id);
                    if (localPath != null) {
                        new TaskHolder(17).loadImage(localPath, fragment.replyImage);
                        return;
                    }
                    return;
                }
                fragment.replyMessageText.setText(message.label);
                return;
            }
        }
    }
}
