package base;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's full-screen module fragments (homework pages, eLibrary web pages) shown in
 * MainActivity's main container.
 */
public class BaseFragment extends Fragment {
}
