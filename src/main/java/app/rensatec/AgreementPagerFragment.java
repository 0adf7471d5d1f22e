package app.rensatec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.DigitalChannelPagerAdapter;

/**
 * The RensaTec agreement in two pages: the introduction (page 0) and the page where the parent
 * agrees or disagrees (page 1). Keeps the account, student, leave date and leave ID that
 * RensaTecAgreementActivity passes, for the sign page.
 */
public class AgreementPagerFragment extends Fragment {
    public int appAccountId;
    public int appStudentId;
    public String leaveDateString;
    public int eClassLeaveId;

    public ViewPager viewPager;
    public AgreementIntroFragment introFragment;
    public AgreementSignFragment signFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appAccountId = args.getInt("AppAccountID");
            appStudentId = args.getInt("AppStudentID");
            leaveDateString = args.getString("LeaveDateString");
            eClassLeaveId = args.getInt("EClassLeaveID", -1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rensatec_agreement_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.agreement_view_pager);
        introFragment = new AgreementIntroFragment();
        signFragment = new AgreementSignFragment();
        // Any pageType other than 0 and 1 serves items as page 0 and host as page 1.
        viewPager.setAdapter(new DigitalChannelPagerAdapter(signFragment, getChildFragmentManager(), introFragment, 2));
        return view;
    }

    /** Moves from the introduction to the sign page. */
    public final void showSignPage() {
        viewPager.setCurrentItem(1);
    }
}
