/*
 * Inflates the introduction page inside AgreementPagerFragment's pager and keeps its three buttons
 * in fields. Every click goes through one onClick, which compares the clicked view with those
 * fields. The next button calls back into the parent pager; the other two start the info activity.
 */
package app.rensatec;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.rensatec.RensaTecAgreementInfoActivity;

/**
 * Page 0 of the agreement: the introduction, with links to the project plan and the participant
 * info (RensaTecAgreementInfoActivity, picked by ContentType) and a button on to the sign page.
 */
public class AgreementIntroFragment extends Fragment implements View.OnClickListener {
    /**
     * These are held so onClick can tell which button was pressed by identity. They are set in
     * onCreateView and are null before the view exists.
     */
    public Button projectPlanButton;
    public Button participantInfoButton;
    public Button nextButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rensatec_agreement_intro, container, false);
        projectPlanButton = (Button) view.findViewById(R.id.project_plan_button);
        participantInfoButton = (Button) view.findViewById(R.id.participant_info_button);
        nextButton = (Button) view.findViewById(R.id.agreement_next_button);
        projectPlanButton.setOnClickListener(this);
        participantInfoButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        // getParentFragment is cast to AgreementPagerFragment, so this fragment must be hosted as
        // a child of that pager. showSignPage moves its ViewPager to page 1.
        if (view == nextButton) {
            ((AgreementPagerFragment) getParentFragment()).showSignPage();
            return;
        }
        // Any view other than nextButton falls through to here.
        Intent intent = new Intent(getActivity(), RensaTecAgreementInfoActivity.class);
        // Only projectPlanButton maps to "projectPlan"; every other view, which here means
        // participantInfoButton, gets "participantInfo".
        intent.putExtra("ContentType", view == projectPlanButton ? "projectPlan" : "participantInfo");
        startActivity(intent);
    }
}
