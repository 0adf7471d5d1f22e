package handlers;

import app.payment.PaymentResultListener;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ralravik.eclass.R;
import com.ralravik.eclass.eSurvey.SurveyListFragment;
import com.ralravik.eclass.elibraryplus.BorrowedBooksFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusPagerFragment;
import com.ralravik.eclass.elibraryplus.ReservedBooksFragment;
import com.ralravik.eclass.enotice.ENoticeViewPagerFragment;
import com.ralravik.eclass.enotice.NoticeListFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.epos.PaymentResponseHandler;
import com.ralravik.eclass.paymentByTng.ToPayFragment;
import com.ralravik.eclass.paymentByTng.TngActionListener;

import payment.PaymentAppChecker;

/**
 * The LusoPay wallet's answer to a payment (PaymentAppChecker), handed back to the screen that
 * asked, chosen by kind: 7 the payment options (PaymentResultListener), 28 ePOS
 * (PaymentResponseHandler), 29 To Pay (TngActionListener). A paid order reloads the screen's
 * records; one not paid shows the failure.
 * Kind 24: the survey list request of SurveyListFragment failed; the refresh spinner stops.
 * Kinds 25 and 26: the text of the search menu (SearchMenuItem) filters the list on the shown tab,
 * of ElibraryPlusPagerFragment (borrowed or reserved books) or ENoticeViewPagerFragment (notices).
 */
public final class BatchActionHandler implements PaymentAppChecker.ResultListener, Response.ErrorListener {

    public final Object target;
    public final int kind;

    public BatchActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onResult(boolean success, int resultCode) {
        switch (kind) {
            case 7: {
                app.payment.PaymentOptionsFragment fragment = ((PaymentResultListener) target).fragment;
                if (success) {
                    fragment.queryReturnedPayment();
                } else {
                    fragment.showMessageDialog(fragment.app.getString(R.string.payment_not_success));
                }
                return;
            }
            case 28: {
                EPOSFragment fragment = ((PaymentResponseHandler) target).fragment;
                if (success) {
                    fragment.refreshRecords();
                } else {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                }
                return;
            }
            default: {
                ToPayFragment fragment = ((TngActionListener) target).fragment;
                if (success) {
                    fragment.refreshPaymentStatus(true);
                } else {
                    fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
                }
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 24: {
                SurveyListFragment fragment = (SurveyListFragment) target;
                fragment.swipeRefresh.setRefreshing(false);
                return;
            }
            default:
                return;
        }
    }

    /** The search text changed; the list of the shown tab is filtered by it. */
    public void onSearch(String query) {
        switch (kind) {
            case 25: {
                ElibraryPlusPagerFragment fragment = (ElibraryPlusPagerFragment) target;
                ViewPager pager = fragment.viewPager;
                Object page = fragment.pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                // Search is shown on the borrowed and reserved tabs only.
                if (page instanceof BorrowedBooksFragment) {
                    ((BorrowedBooksFragment) page).adapter.getFilter().filter(query);
                } else if (page instanceof ReservedBooksFragment) {
                    ((ReservedBooksFragment) page).reservedAdapter.getFilter().filter(query);
                }
                return;
            }
            case 26: {
                ENoticeViewPagerFragment fragment = (ENoticeViewPagerFragment) target;
                ViewPager pager = fragment.viewPager;
                NoticeListFragment page = (NoticeListFragment) fragment.pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
                page.noticeAdapter.getFilter().filter(query);
                return;
            }
            default:
                return;
        }
    }
}
