/*
 * Edits the Chinese and English names of one message group. onCreate loads the user, the group and
 * the school from the ids in the arguments and builds groupUpdater. The check menu item passes the
 * typed names to groupUpdater.updateGroupInfo. This fragment, set as groupUpdater.listener, hears
 * back through onItemInserted, which broadcasts and leaves, or onItemRemoved, which only stops the
 * progress bar. NameTextWatcher and NameFocusListener feed refreshClearButton, which keeps
 * filledFlags, the clear buttons and the check item in step.
 */
package app.groupmessage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.compat.ShapeAppearanceBuilder;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class GroupNameEditFragment extends Fragment implements ItemChangeListener, View.OnClickListener
{

    public MyApplication app;
    public Boolean filledFlags[];//0:ch_name;1:eng_name
    public int appUserInfoId, appMessageGroupId, appAccountId;
    public GroupUserInfo appUser;
    public MessageGroup group;
    public SchoolInfo school;
    public EditText chineseNameInput, englishNameInput;
    public Button chineseClearButton, englishClearButton;
    public ShapeAppearanceBuilder groupUpdater;
    public MenuItem checkMenuItem;
    public GroupMessageDao messageDb;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstances)
    {
        super.onCreate(savedInstances);
        // These keys start with capitals; without arguments all three ids stay 0.
        if (getArguments() != null)
        {
            appUserInfoId = getArguments().getInt("AppUserInfoID");
            appMessageGroupId = getArguments().getInt("AppMessageGroupID");
            appAccountId = getArguments().getInt("AppAccountID");
        }

        app = (MyApplication) getActivity().getApplicationContext();
        messageDb = new GroupMessageDao(app, 1);
        appUser = messageDb.findUserInfoById(appUserInfoId);
        messageDb.getMemberByGroupAndUser(appMessageGroupId, appUserInfoId);
        group = messageDb.getMessageGroupById(appMessageGroupId);
        groupUpdater = new ShapeAppearanceBuilder(appUser, app);
        school = new EClassDatabase(app).getSchoolByCode(appUser.schoolCode);
        // Both flags start true, matching the check item being enabled when the menu is built.
        filledFlags = new Boolean[] {Boolean.TRUE, Boolean.TRUE};
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.group_message_success_menu, menu);
        // checkMenuItem stays null until this runs, and refreshClearButton and onClick use it, so
        // the menu must exist before any edit or clear tap. Alpha 255 marks the item as enabled,
        // 128 as disabled.
        checkMenuItem = menu.findItem(R.id.checked);
        checkMenuItem.setEnabled(true);
        checkMenuItem.getIcon().setAlpha(255);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group_message_group_name_edit, container, false);
        chineseNameInput = (EditText) view.findViewById(R.id.et_group_ch_name);
        englishNameInput = (EditText) view.findViewById(R.id.et_group_eng_name);
        chineseClearButton = (Button) view.findViewById(R.id.bt_ch_clear);
        englishClearButton = (Button) view.findViewById(R.id.bt_eng_clear);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.group_info_edit));
        ToolbarHelper.setup((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);

        chineseNameInput.setText(group.chineseName);
        englishNameInput.setText(group.englishName);
        chineseClearButton.setOnClickListener(this);
        englishClearButton.setOnClickListener(this);
        // From here on, the update result comes back to onItemInserted or onItemRemoved.
        groupUpdater.listener = this;
        // The watchers are added after setText, so filling in the stored names does not call
        // refreshClearButton. Flags and clear buttons keep their starting state until the first
        // edit or focus change.
        chineseNameInput.addTextChangedListener(new NameTextWatcher(this, 0));
        englishNameInput.addTextChangedListener(new NameTextWatcher(this, 1));
        chineseNameInput.setOnFocusChangeListener(new NameFocusListener(this, 0));
        englishNameInput.setOnFocusChangeListener(new NameFocusListener(this, 1));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case R.id.checked:
        {
            // The names are read at tap time, and group.groupId is sent, not appMessageGroupId.
            // The progress bar shown next is hidden again by either listener callback.
            String  chName = chineseNameInput.getText().toString(),
                    eName = englishNameInput.getText().toString();
            int     ID = group.groupId;
            progressBar.setVisibility(View.VISIBLE);
            // The reply and archive states are resent unchanged from the loaded group; only
            // the names come from the inputs.
            groupUpdater.updateGroupInfo(
                    appUser.intranetUserId,
                    ID,
                    chName,
                    eName,
                    group.allowMemberReply,
                    group.archive,
                    school,
                    MyApplication.getSessionId(appAccountId, app),
                    3
            );
            return true;
        }
        case android.R.id.home:
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With text, an empty field clears its flag, hides its button and disables the check item. A
     * non-empty field sets its flag and enables the check only when both flags are set.
     */
    public static void refreshClearButton(GroupNameEditFragment owner, Editable s, int index, Button clearButton, EditText relativeEditText, boolean focused)
    {
        if(s != null)
            if(s.length() == 0)
            {
                owner.filledFlags[index] = false;
                owner.checkMenuItem.setEnabled(false);
                owner.checkMenuItem.getIcon().setAlpha(128);
                clearButton.setVisibility(View.GONE);
            }
            else
            {
                owner.filledFlags[index] = true;
                // Both fields must be filled to re-enable the check. Example: after the Chinese
                // field is emptied, typing into the English field sets flag 1, but the check stays
                // disabled while flag 0 is false.
                if(owner.filledFlags[0] && owner.filledFlags[1])
                {
                    owner.checkMenuItem.setEnabled(true);
                    owner.checkMenuItem.getIcon().setAlpha(255);
                }

                clearButton.setVisibility(View.VISIBLE);
            }
        else
        {
            // With no Editable (the focus path) only the button changes: it shows when the field
            // holds text and has focus, and hides otherwise. Flags and the check item are left as
            // they were.
            if(relativeEditText.length() != 0 && focused)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemInserted(int response)
    {
        // LocalBroadcastManager delivers the "UpdateGroupInfo" intent only within this app's
        // process; the response value is not used.
        Intent intent = new Intent("UpdateGroupInfo");
        intent.putExtra("UpdateGroupInfo", 3);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        progressBar.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onItemRemoved(int response) {
        // Here only the progress bar is hidden; the screen stays open with the typed names.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
        case R.id.bt_ch_clear:
            // setText("") triggers NameTextWatcher, which clears this field's flag and hides its
            // clear button; the check item is then disabled here as well.
            chineseNameInput.setText("");
            checkMenuItem.setEnabled(false);
            checkMenuItem.getIcon().setAlpha(128);
            break;
        case R.id.bt_eng_clear:
            englishNameInput.setText("");
            checkMenuItem.setEnabled(false);
            checkMenuItem.getIcon().setAlpha(128);
        }
    }
}
