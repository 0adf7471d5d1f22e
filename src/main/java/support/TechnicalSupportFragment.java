package support;

import android.os.Bundle;

import com.ralravik.eclass.R;

import webpage.WebPageFragment;

/**
 * The technical support page of the app's maker. It is created without arguments and needs no
 * student: the address is the app's own setting.
 */
public class TechnicalSupportFragment extends WebPageFragment {

    @Override
    public int titleRes() {
        return R.string.nav_technical_support;
    }

    @Override
    public int navIndex() {
        return 37;
    }

    @Override
    public String urlKey() {
        return null;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return getString(R.string.technical_support_url);
    }
}
