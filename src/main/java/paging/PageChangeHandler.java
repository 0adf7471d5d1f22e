package paging;

import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.elibraryplus.ElibraryPlusPagerFragment;

/**
 * Page listener of a pager fragment; the kind picks the branch. Kind 3 is the eLibrary Plus pager,
 * whose open search is closed as soon as a swipe starts (TabPageChangeListener then restores the
 * list of the page shown and the search item's visibility).
 */
public final class PageChangeHandler implements ViewPager.OnPageChangeListener {
    public final Object target;
    public final int kind;

    public PageChangeHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (kind) {
            case 3: {
                ElibraryPlusPagerFragment fragment = (ElibraryPlusPagerFragment) target;
                // The menu is built after the pager, so it may not exist yet.
                if (fragment.menuHelper != null) {
                    fragment.menuHelper.collapseSearch();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
