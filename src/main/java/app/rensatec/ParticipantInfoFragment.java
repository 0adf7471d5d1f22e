package app.rensatec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;

/**
 * Shows the information sheet for participants of the RensaTec study, opened from the agreement's introduction through
 * RensaTecAgreementInfoActivity.
 */
public class ParticipantInfoFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rensatec_agreement_info, container, false);
        ((TextView) view.findViewById(R.id.agreement_info_text_view)).setText(R.string.rensatec_participant_info);
        return view;
    }
}
