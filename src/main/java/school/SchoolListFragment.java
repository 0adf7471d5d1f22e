// The school-list screen whose dialog the app's merged ClickHandler (kind 12) shows; written from
// that caller, with only the member it reads.
package school;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class SchoolListFragment extends Fragment {
    public DialogFragment dialog;
}
