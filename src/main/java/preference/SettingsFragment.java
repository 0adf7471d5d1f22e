package preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import app.model.AccountInfo;
import app.model.LocalizedOption;

/**
 * The settings list of SettingActionBarActivity, from R.xml.preferences. The activity sets the
 * account fields before committing the fragment.
 */
public class SettingsFragment extends PreferenceFragment {

    public int accountId;
    public MyApplication application;
    public AccountInfo accountInfo;
    public LocalizedOption parentInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
