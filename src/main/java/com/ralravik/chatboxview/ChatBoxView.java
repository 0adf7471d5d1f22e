/*
 * Builds a chat input bar by inflating a layout into this RelativeLayout and wiring up its text
 * field and its send, sticker, attachment and mic controls. The constructor looks up each child
 * view, stores it in a final field, and attaches listener objects that receive this view plus an
 * integer selector. setContentPadding restores the default colours and icons, and it gives the
 * buttons oval, press-aware backgrounds through createButtonBackground. setButtonEnabled and
 * setEnabled later switch the controls' enabled state. setButtonEnabled also swaps the backgrounds
 * for a flat disabled colour. The colour fields hold resource ids rather than colour values, so
 * they are resolved through getResources before anything is painted.
 */
package com.ralravik.chatboxview;

import dragcontrol.FragmentCallback;

import app.background.TaskDispatcher;
import app.background.FocusChangeHandler;

import chatboxlisteners.AttachmentClickListener;
import app.chatbox.AttachmentListener;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.chatboxview.draglayout.DragFrameLayout;
import com.ralravik.eclass.R;

import java.util.Calendar;

public class ChatBoxView extends RelativeLayout {

    /**
     * Created on the thread that builds the view and kept for the life of the view together with
     * updateRunnable, which is built from this view and a fixed selector of 19.
     */
    public final Handler timerHandler;
    public final TaskDispatcher updateRunnable;
    /* Padding of the mic and send buttons */
    public int buttonPadding;
    public final DragFrameLayout dragFrameLayout;
    public final RelativeLayout recordingLayout;
    public final EditText editText;
    public final TextView timerText;
    public final ImageView micButton;
    public final ImageView sendButton;
    public final ImageView attachmentButton;
    public final ImageView sendStickerButton;
    public final View emptySpace;
    /**
     * Both recording flags start false in the constructor. They are public, so collaborating
     * listener objects can read and change them.
     */
    public boolean isRecording;
    public boolean isCancelled;
    public Calendar recordingTime;
    /* Button Colors */
    public int sendButtonColor = R.color.send_button_color;
    public int sendButtonPressedColor = R.color.send_button_on_click_color;
    public int disabledColor = R.color.material_grey_500;
    /* Icons of buttons */
    public int sendIconRes = R.drawable.ic_send_white_48dp;
    /**
     * Stays empty until setAppType is called.
     */
    public String appType = "";

    public ChatBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before every findViewById below. Without it, each lookup would
        // return null and the final fields would hold nothing usable.
        View.inflate(getContext(), R.layout.chatbox_layout, this);

        isRecording = false;
        isCancelled = false;
        timerHandler = new Handler();
        updateRunnable = new TaskDispatcher(this, 19);
        dragFrameLayout = findViewById(R.id.drag_frame_layout);
        recordingLayout = findViewById(R.id.recording_layout);
        editText = findViewById(R.id.edit_text);
        // Looked up inside recordingLayout rather than across the whole view, so this id only has
        // to be unique within that layout.
        timerText = recordingLayout.findViewById(R.id.record_time_text_view);
        micButton = findViewById(R.id.mic_button);
        sendButton = findViewById(R.id.send_button);
        LinearLayout cancelViewForOldVersion = findViewById(R.id.cancel_view_for_old_version);
        attachmentButton = findViewById(R.id.attachment_button);
        sendStickerButton = findViewById(R.id.send_sticker);
        emptySpace = findViewById(R.id.view_empty_space);


        sendStickerButton.setVisibility(VISIBLE);

        dragFrameLayout.setDragFrameController(new FragmentCallback(
                this, 29));
        // One AttachmentClickListener class serves four targets, which are told apart by the
        // selectors 0 to 3. Changing a number changes which action a control gets.
        editText.setOnClickListener(new AttachmentClickListener(this, 0));
        editText.setOnFocusChangeListener(new FocusChangeHandler(this,
                3));
        sendButton.setOnClickListener(new AttachmentClickListener(this, 1));
        sendStickerButton.setOnClickListener(new AttachmentClickListener(this, 2));
        attachmentButton.setOnClickListener(new AttachmentClickListener(this, 3));
    }

    /**
     * Returns an oval that paints the second colour while pressed and the first colour otherwise.
     * StateListDrawable uses the first entry whose state set matches, and the empty set matches
     * everything, so the pressed entry must be added first or it would never show. Callers pass
     * the same colour twice to get no press feedback.
     */
    public final StateListDrawable createButtonBackground(int enabledColor, int disabledColor) {
        ShapeDrawable normalDrawable = new ShapeDrawable(new OvalShape());
        normalDrawable.getPaint().setColor(getResources().getColor(enabledColor));
        ShapeDrawable pressedDrawable = new ShapeDrawable(new OvalShape());
        pressedDrawable.getPaint().setColor(getResources().getColor(disabledColor));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;

    }


    /**
     * Applies the default colours and icons to the buttons and sets the padding of the mic and send buttons
     *
     * @param padding will be used as padding for the mic and send buttons
     */
    public final void setContentPadding(int padding) {
        //set buttons default
        sendIconRes = R.drawable.ic_send_white_48dp;
        // Resets all three colour fields to their defaults, so any custom colours set before this
        // call are overwritten.
        this.buttonPadding = padding;
        this.sendButtonColor = R.color.send_button_color;
        this.sendButtonPressedColor = R.color.send_button_on_click_color;
        this.disabledColor = R.color.material_grey_500;

        // The mic icon depends on its state: group_message_audio when activated,
        // ic_clear_white_48dp otherwise. The same first-match order applies here.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_activated}, getResources().getDrawable(R.drawable
                .group_message_audio));
        drawable.addState(new int[]{}, getResources().getDrawable(R.drawable
                .ic_clear_white_48dp));

        micButton.setImageDrawable(drawable);
        // Activating the mic selects the audio icon. Clearing activation later would switch it to
        // the clear icon.
        micButton.setActivated(true);
        sendButton.setImageResource(sendIconRes);


        // The attachment button gets the same background as the others, but only the mic and send
        // buttons receive buttonPadding below.
        micButton.setBackground(createButtonBackground(this.sendButtonColor, this.sendButtonPressedColor));
        sendButton.setBackground(createButtonBackground(this.sendButtonColor, this.sendButtonPressedColor));
        attachmentButton.setBackground(createButtonBackground(this.sendButtonColor,
                this.sendButtonPressedColor));

        micButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        sendButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
    }

    public void setAppType(String type) {
        this.appType = type;
    }


    /**
     * Enables or disables the buttons; disabled buttons get the disabled colour as background
     *
     * @param isActive whether the buttons are enabled
     */
    public void setButtonEnabled(boolean isActive) {
        // The mic button's enabled state is not set here; only its background changes. The drag
        // frame layout is toggled instead.
        dragFrameLayout.setEnabled(isActive);
        sendButton.setEnabled(isActive);
        attachmentButton.setEnabled(isActive);
        sendStickerButton.setEnabled(isActive);
        if (isActive) {
            micButton.setBackground(createButtonBackground(this.sendButtonColor,
                    this.sendButtonPressedColor));
            sendButton.setBackground(createButtonBackground(this.sendButtonColor,
                    this.sendButtonPressedColor));
            attachmentButton.setBackground(createButtonBackground(this.sendButtonColor,
                    this.sendButtonPressedColor));
        } else {
            // When disabled, both states use disabledColor, so pressing a button shows no visual
            // change.
            micButton.setBackground(createButtonBackground(disabledColor,
                    disabledColor));
            sendButton.setBackground(createButtonBackground(disabledColor,
                    disabledColor));
            attachmentButton.setBackground(createButtonBackground(disabledColor,
                    disabledColor));
        }
    }

    /**
     * Shows the send button for type 2 and hides it for type 1
     *
     * @param buttonType the button type
     */
    public void setButtonType(int buttonType) {
        // Any value other than 1 or 2 leaves the send button's visibility as it was.
        switch (buttonType) {
            case 2:
                sendButton.setVisibility(VISIBLE);
                break;
            case 1:
                sendButton.setVisibility(GONE);
                break;
        }
    }

    public void setChatBoxViewListener(AttachmentListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until setChatBoxViewListener is called.
     */
    public AttachmentListener listener;

    @Override
    public void setEnabled(final boolean enabled) {
        // Passes the state on to the text field, the drag layout and three buttons. micButton and
        // recordingLayout are not touched here.
        super.setEnabled(enabled);

        editText.setEnabled(enabled);
        dragFrameLayout.setEnabled(enabled);
        sendButton.setEnabled(enabled);

        attachmentButton.setEnabled(enabled);
        sendStickerButton.setEnabled(enabled);


    }
}
