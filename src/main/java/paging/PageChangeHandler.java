package paging;

import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.elibraryplus.ElibraryPlusPagerFragment;
import com.ralravik.eclass.digitalchannels.PhotoViewFragment;
import com.ralravik.eclass.digitalchannels.PhotoViewPagerFragment;

import app.model.Photo;

/**
 * Page listener of a pager fragment; the kind picks the branch. Kind 3 is the eLibrary Plus pager,
 * whose open search is closed as soon as a swipe starts (TabPageChangeListener then restores the
 * list of the page shown and the search item's visibility). Kind 1 is the digital channel photo
 * viewer (PhotoViewPagerFragment), kind 2 the digital channel tabs (DigitalChannelFragment), which
 * need nothing on a page change.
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
        switch (kind) {
            case 1: {
                // Kind 1 is the photo viewer's pager: the page shown is reported as viewed (also
                // for the first page, which the fragment selects itself once laid out).
                PhotoViewPagerFragment fragment = (PhotoViewPagerFragment) target;
                if (position < fragment.photos.size()) {
                    PhotoViewFragment page = (PhotoViewFragment) fragment.pagerAdapter.instantiateItem(fragment.viewPager, position);
                    page.reportView((Photo) fragment.photos.get(position));
                }
                return;
            }
            default:
                return;
        }
    }
}
