/*
 * Chooses which agreement detail page to show from the ContentType extra. The choices are a
 * project plan fragment, a participant info fragment, or an empty Fragment, and the chosen one is
 * placed in container_layout without arguments.
 */
package com.ralravik.eclass.rensatec;

import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import app.rensatec.ParticipantInfoFragment;
import app.rensatec.ProjectPlanFragment;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

public class RensaTecAgreementInfoActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setUp(this);

        ActivityHelper.applyStyle(this);

        setContentView(R.layout.activity_rensatec_agreement);

        Bundle bundle = getIntent().getExtras();

        // Starting from an empty string and reading with an empty default keeps contentType
        // non-null, so the equals checks below cannot throw when the key or the extras are
        // missing.
        String contentType = "";

        if (bundle != null) {
            contentType = bundle.getString("ContentType", "");
        }

        setTaskDescription(AppUtils.buildTaskDescription());

        Fragment frag = null;

        if (contentType.equals("projectPlan")) {
            // Project Plan
            frag = new ProjectPlanFragment();

        } else if (contentType.equals("participantInfo")) {
            // Participant Info
            frag = new ParticipantInfoFragment();

        } else {
            // Any other value, including a missing one, leaves the container holding a bare
            // Fragment with no view.
            frag = new Fragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container_layout, frag, null);
        transaction.commit();
    }
}
