// Stand-in for a school-list screen whose dialog the app's merged ClickHandler (kind 12) shows;
// nothing in the app makes one, so only the called member stands here.
package school;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class SchoolListFragment extends Fragment {
    public DialogFragment dialog;
}
