/*
 * Builds a one-entry preference screen in code rather than from XML. Its single preference is
 * titled with the about string and summarised with the installed versionName.
 */
package preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ralravik.eclass.R;

/**
 * The about list of AboutEClassBarActivity: the app's name and its version.
 */
public class AboutFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        Preference version = new Preference(context);
        version.setTitle(R.string.about_eClass);
        // Stays empty if the package lookup fails, so the summary shows blank rather than the call
        // throwing.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setSummary(versionName);
        screen.addPreference(version);
        setPreferenceScreen(screen);
    }
}
