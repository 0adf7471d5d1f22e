/*
 * Routes clicks from several screens through one View.OnClickListener and picks the action from
 * the integer kind given at construction. target and payload are untyped and are cast inside each
 * branch, so whoever builds the handler must pair each kind with the types that branch expects, or
 * the click throws ClassCastException. Depending on the kind, a click toggles a review's like,
 * opens a note item, opens a survey in a web-view fragment, starts a payment for the chosen method
 * and closes its dialog, or expands and shrinks the messaging reminder.
 */
package app.review

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import payment.PaymentAppChecker
import app.dispatch3.SwitchDispatcher
import app.groupmessage.MessagingFragment
import app.notes.ui.NoteAdapter
import app.annotations.ListItem
import app.model.Survey
import app.review2.Review
import app.net.ToolbarHelper
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import app.model2.AppUtils
import com.ralravik.eclass.R
import com.ralravik.eclass.eSurvey.ESurveyViewHolder
import com.ralravik.eclass.eSurvey.ESurveyWebViewFragment
import com.ralravik.eclass.eSurvey.SurveyListFragment
import com.ralravik.eclass.paymentByTng.MultiplePaymentDialogFragment
import com.ralravik.eclass.paymentByTng.PaymentMethodAdapter
import com.ralravik.eclass.paymentByTng.ToPayFragment
import com.ralravik.eclass.paymentByTng.TngActionListener
import com.ralravik.eclass.paymentByTng.TngPaymentListener
import com.ralravik.eclass.paymentByTng.TngUiListener
import org.readium.r2.navigator.pager.R2EpubPageFragmentKt
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Kind 0 needs a ReviewAdapter and a Review, 1 a NoteAdapter and a ListItem, 2 an
 * ESurveyViewHolder and a SurveyListFragment, 3 a PaymentMethodAdapter and a method-name String,
 * and 4 a MessagingFragment and the reminder's LayoutParams; every other value reaches the last
 * branch, where target must be a Function2 and payload a Ref.ObjectRef.
 */
class ClickHandler(val kind: Int, val target: Any?, val payload: Any?) : View.OnClickListener { override fun onClick(v: View) { when (kind) {
    // Passes the inverse of the current flag, so a tap on a liked review asks for unlike and a tap
    // on an unliked one asks for like; the review object itself is not changed here.
    0 -> { val adapter = target as ReviewAdapter; val review = payload as Review; adapter.onItemLikeClicked(review, !review.isLiked) }
    1 -> { (target as NoteAdapter).onItemClick(payload as ListItem) }
    2 -> {
        val holder = target as ESurveyViewHolder
        // Clicks are ignored while holder.bindingAdapterPosition returns -1.
        if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
            // The adapter position indexes surveyListFragment.items directly, so the list and the
            // adapter must stay in the same order or the wrong survey opens.
            val position = holder.bindingAdapterPosition
            val surveyListFragment = payload as SurveyListFragment
            val survey = surveyListFragment.items[position] as Survey
            val bundle = Bundle()
            // The language is joined with '&', so surveyUrl is expected to carry a query string
            // already; for example, a URL ending in '?id=5' becomes '?id=5&parLang=' followed by
            // the language code.
            bundle.putString("url", survey.surveyUrl + "&parLang=" + AppUtils.getAppLanguage())
            bundle.putInt("AppStudentID", surveyListFragment.studentId)
            bundle.putInt("AppAccountID", surveyListFragment.accountId)
            val fragment = ESurveyWebViewFragment()
            fragment.dispatcher = SwitchDispatcher(surveyListFragment, 14)
            fragment.setArguments(bundle)
            // activity!! throws if the list fragment is no longer attached to an activity when the
            // click arrives.
            val transaction = surveyListFragment.activity!!.supportFragmentManager.beginTransaction()
            AppUtils.setFragmentAnimations(transaction)
            // Replacing the main container and adding the transaction to the back stack lets back
            // return to the survey list; the tag lets the fragment be found by name.
            transaction.replace(R.id.fl_main_container, fragment, "ESurveyWebViewFragment")
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }
    3 -> {
        // When the adapter has no listener nothing happens, not even a dismiss; the listener's
        // target must be the MultiplePaymentDialogFragment.
        val listener = (target as PaymentMethodAdapter).listener
        if (listener != null) {
            val dialog = listener.target as MultiplePaymentDialogFragment
            val task = dialog.paymentTask
            if (task != null) {
                // The task holds the owning ToPayFragment and three values that must each be a
                // non-null String, or the casts throw; the strings are passed unchanged to
                // whichever submit call the method name selects.
                val fragment = task.owner as ToPayFragment
                val method = payload as String
                val first = task.first as String
                val second = task.second as String
                val third = task.third as String
                // Methods that call the server run only while the progress view is GONE and then
                // show it. A second tap before the view is hidden again sends nothing.
                // Unrecognised method names fall through to submitBocPayment.
                when (method) {
                    "PPSAPP" -> if (fragment.progressBar.visibility == View.GONE) {
                        val user = fragment.studentInfo
                        // The request is built from the fragment's payment code, student id,
                        // school code, intranet URL and token plus the three task strings; across
                        // the QR branches only the method name differs.
                        val request = fragment.apiClient.buildProviderModuleQrRequest(fragment.paymentCode, user.id, "PPSAPP", first, second, third, user.schoolCode, fragment.serverInfo.intranetUrl, fragment.token, null)
                        fragment.progressBar.visibility = View.VISIBLE
                        val body = fragment.jsonParser.encryptRequest(request.toString())
                        // The body is encrypted before it is sent; success and error go to
                        // listener instances whose numbers are chosen separately in each branch.
                        val jsonRequest = JsonObjectRequest(fragment.gatewayUrl, body, TngActionListener(fragment, 7) as Response.Listener<JSONObject>, TngActionListener(fragment, 0))
                        // In Volley's policy, 20000 is the timeout in milliseconds, 1 allows a
                        // single retry, and a multiplier of 1.0 keeps the retry's timeout the same
                        // length.
                        jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
                        ToolbarHelper.addToRequestQueue(fragment.app, jsonRequest)
                    }
                    "ALIPAY" -> fragment.submitPayment(first, second, third, "alipay")
                    "ALIPAYCN" -> fragment.submitPayment(first, second, third, "alipaycn")
                    "TAPANDGO" -> fragment.submitTapAndGoPayment(first, second, third)
                    "FPS" -> fragment.submitPaymentRequest(first, second, third)
                    "VISAMASTER" -> fragment.submitIcbcPayment(first, second, third, "VISAMASTER")
                    "VISACYBERSOURCE" -> fragment.submitIcbcPayment(first, second, third, "VISACYBERSOURCE")
                    "MASTERCYBERSOURCE" -> fragment.submitIcbcPayment(first, second, third, "MASTERCYBERSOURCE")
                    "UNIONPAY" -> if (fragment.progressBar.visibility == View.GONE) {
                        val user = fragment.studentInfo
                        val request = fragment.apiClient.buildProviderModuleQrRequest(fragment.paymentCode, user.id, "UNIONPAY", first, second, third, user.schoolCode, fragment.serverInfo.intranetUrl, fragment.token, null)
                        fragment.progressBar.visibility = View.VISIBLE
                        val body = fragment.jsonParser.encryptRequest(request.toString())
                        // This is the same request as the first QR branch, but success goes to
                        // TngUiListener and errors go to a TngActionListener with a different
                        // number.
                        val jsonRequest = JsonObjectRequest(fragment.gatewayUrl, body, TngUiListener(fragment, 0) as Response.Listener<JSONObject>, TngActionListener(fragment, 5))
                        jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
                        ToolbarHelper.addToRequestQueue(fragment.app, jsonRequest)
                    }
                    "WECHAT" -> fragment.submitCodPayment(first, second, third)
                    "OCTOPUS" -> if (fragment.progressBar.visibility == View.GONE) {
                        val user = fragment.studentInfo
                        val request = fragment.apiClient.buildProviderModuleQrRequest(fragment.paymentCode, user.id, "OCTOPUS", first, second, third, user.schoolCode, fragment.serverInfo.intranetUrl, fragment.token, null)
                        fragment.progressBar.visibility = View.VISIBLE
                        val body = fragment.jsonParser.encryptRequest(request.toString())
                        // In this branch a TngPaymentListener with the same number handles both
                        // success and error.
                        val jsonRequest = JsonObjectRequest(fragment.gatewayUrl, body, TngPaymentListener(fragment, 0) as Response.Listener<JSONObject>, TngPaymentListener(fragment, 0))
                        jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
                        ToolbarHelper.addToRequestQueue(fragment.app, jsonRequest)
                    }
                    "LUSOPAY" -> if (fragment.progressBar.visibility == View.GONE) {
                        val user = fragment.studentInfo
                        val request = fragment.apiClient.buildProviderModuleQrRequest(fragment.paymentCode, user.id, "LUSOPAY", first, second, third, user.schoolCode, fragment.serverInfo.intranetUrl, fragment.token, null)
                        fragment.progressBar.visibility = View.VISIBLE
                        // The progress view is already visible at this point, so the not-ready
                        // path below must set it back to GONE; otherwise every later tap would be
                        // ignored.
                        val packageManager = fragment.activity!!.packageManager
                        // The payment app has to be installed and enabled
                        val isAppReady = try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, and the catch turns that into false; an app that is
                            // installed but disabled also counts as not ready.
                            val packageInfo = packageManager.getPackageInfo("cn.com.xib.xibpb.lib", 0)
                            packageInfo != null && packageInfo.applicationInfo!!.enabled
                        } catch (e: PackageManager.NameNotFoundException) {
                            false
                        }
                        if (isAppReady) {
                            val body = fragment.jsonParser.encryptRequest(request.toString())
                            val jsonRequest = JsonObjectRequest(fragment.gatewayUrl, body, TngActionListener(fragment, 2) as Response.Listener<JSONObject>, TngUiListener(fragment, 2))
                            jsonRequest.retryPolicy = DefaultRetryPolicy(20000, 1, 1.0f)
                            ToolbarHelper.addToRequestQueue(fragment.app, jsonRequest)
                        } else {
                            // No request is sent; progress is hidden again, the user is asked to
                            // install the app, and a failure message is shown.
                            fragment.progressBar.visibility = View.GONE
                            PaymentAppChecker.getInstance().showInstallPrompt(fragment.activity)
                            fragment.showMessage(fragment.app.getString(R.string.payment_not_success))
                        }
                    }
                    else -> fragment.submitBocPayment(first, second, third)
                }
            }
            // Runs whenever a listener exists, whether or not a task was present or a request went
            // out, so the dialog closes after any choice.
            dialog.dismiss()
        }
    }
    4 -> {
        val messagingFragment = target as MessagingFragment
        // The flag is flipped before the layout changes. If it was false, the reminder grows to
        // wrap its content and shows an up arrow; if it was true, it shrinks to a fixed 50 dp and
        // shows a down arrow.
        val wasExpanded = messagingFragment.reminderCollapsed
        messagingFragment.reminderCollapsed = !wasExpanded
        val params = payload as ViewGroup.LayoutParams
        if (!wasExpanded) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            messagingFragment.expandToggle.setImageResource(R.drawable.ic_arrow_up_)
        } else {
            // Converting 50 dp to pixels keeps the collapsed height the same physical size on
            // every screen density.
            params.height = AppUtils.dpToPx(50, messagingFragment.app)
            messagingFragment.expandToggle.setImageResource(R.drawable.ic_arrow_down_)
        }
        // The params are assigned back and requestLayout is called so the new height is measured;
        // changing params.height on its own does not trigger a new layout pass.
        messagingFragment.nonOfficeHourReminder.layoutParams = params
        messagingFragment.nonOfficeHourReminder.requestLayout()
    }
    else -> { R2EpubPageFragmentKt.a(target as Function2<*, *, *>, payload as Ref.ObjectRef<*>, v) }
} } }
