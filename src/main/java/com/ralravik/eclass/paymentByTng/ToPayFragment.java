/*
 * Shows a student's unpaid fee items in a pull-to-refresh list and starts payment through several
 * channels: in-app web views, the WeChat Pay SDK, the Tap & Go SDK, an external chooser, or a
 * signed order handed to a background task. onCreate loads account, student and school records
 * plus per-school flags, picks the gateway URL and requests the list. Each submit method builds a
 * request with EClassRequestBuilder, encrypts it with AppDataHelper, and posts it through Volley
 * to the gateway with one retry; separate listener classes then handle the reply. Before leaving
 * for an external payment, the fragment sets awaitingPayment, pendingUniqueCode or
 * pendingRecordId. onResume and onActivityResult read that state to query the result once and then
 * clear it.
 */
package com.ralravik.eclass.paymentByTng;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import androidx.fragment.app.FragmentTransaction;
import app.background.RecordListAdapter;
import app.background.SyncTask;
import app.background.ViewUtils;
import bridge.PaymentBridge;
import app.callback3.Reporter;
import app.compat2.CompatHelper;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.TaskHolder;
import app.core.SurveyDao;
import app.data.AppDataHelper;
import app.device.AppUtils2;
import app.dialog.CancelClickListener;
import app.shared.TaggedHandler;
import app.readium.NoOpErrorListener;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import app.model.Notice;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;
import app.dispatch4.JsonModelParser;
import payorder.PayOrderSigner;
import picker.MerchantSelectListener;
import app.audio.AudioPlayer;
import app.util.ActionReceiver;
import app.request.EClassRequestBuilder;
import pay.result.PayResultParser;
import app.dispatch2.TaskRunnable;
import app.model2.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hktpayment.tapngosdk.TapNGoPayment;
import com.hktpayment.tapngosdk.exception.DoPaymentException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the Reporter handed to the Tap & Go SDK in payWithTapNGo, so SDK reports come back
 * through report().
 */
public class ToPayFragment
  extends Fragment
  implements Reporter
{
  public MyApplication app;
  public AppDataHelper jsonParser;
  public EClassDatabase dbHelper;
  public LocalDataStore settings;
  public EClassRequestBuilder apiClient;
  public JsonModelParser cacheManager;
  /**
   * These six channel flags come from the arguments in onCreate and are passed on unchanged to the
   * payment web view.
   */
  public boolean isAlipay;
  public boolean isTapAndGo;
  public boolean isFps;
  public boolean isVisaMaster;
  public boolean isWeChatPay;
  public boolean isMultiplePayment;
  /**
   * Defaults to 21 in onCreate when the arguments omit it, and is forwarded to the web view.
   */
  public int moduleTag;
  public SchoolInfo serverInfo;
  /**
   * Per-school flag; when it is null or empty, gatewayUrl falls back to a built-in address.
   */
  public String paymentGatewayPath;
  public String gatewayUrl;
  /**
   * Holds a minutes value such as "5m". It defaults to "5m" and has its "m" stripped for error
   * texts.
   */
  public String paymentTimeout;
  /**
   * Only the exact value "1" switches FPS to the QR-code web view and to sending a student label.
   */
  public String fpsUseQrCode;
  public AccountInfo userInfo;
  public SharedPreferences prefs;
  /**
   * Kept so showMessage can tell whether a dialog is already on screen.
   */
  public AlertDialog alertDialog;
  public LocalizedOption account;
  public BilingualItem studentInfo;
  public int accountId;
  public int studentId;
  public int paymentCode;
  public RecordListAdapter listAdapter;
  public long lastRequestTime = 0L;
  public View rootView;
  public PullToRefreshListView listView;
  public View emptyFooter;
  public TextView totalText;
  public ProgressBar progressBar;
  public String token;
  /**
   * Notice items backing the list adapter; each subtitle is read as an amount by getTotalAmount.
   * The list is created in onCreate, before onCreateView hands it to the adapter.
   */
  public ArrayList payItems;
  public ArrayList feeItems;
  public ArrayList paidItems;
  public String pendingUrl;
  public IWXAPI wxApi;
  /**
   * Record id whose status refreshPaymentStatus syncs once before it is cleared.
   */
  public String pendingRecordId = null;
  /**
   * Set just before the user is sent to an external payment screen; onResume refreshes once and
   * resets it.
   */
  public boolean awaitingPayment = false;
  /**
   * Tap & Go bill number saved before startPayment; queryTapNGoStatus uses it once, then clears
   * it.
   */
  public String pendingUniqueCode = null;
  /**
   * Receiver registered after a WeChat Pay request is sent, listening for the app's own wechatpay
   * broadcast action.
   */
  public ActionReceiver wechatReceiver;

  /**
   * Maps a server error code to a message. Codes "0" to "3" get their own strings, and any other
   * code keeps payment_not_success. Codes "2" and "3" also show a timeout: "10" by default, or
   * paymentTimeout without its "m" when showTimeout is true, e.g. "5m" gives "5".
   */
  public static void showPaymentError(ToPayFragment fragment, String code, boolean showTimeout)
  {
    String errorText = fragment.app.getString(R.string.payment_not_success);
    String timeout = "10";
    if (showTimeout)
      timeout = fragment.paymentTimeout.replace("m", "");
    switch (code)
    {
      case "0" :
        errorText = fragment.app.getString(R.string.payment_error_code_0);
      break;
      case "1" :
        errorText = fragment.app.getString(R.string.payment_error_code_1);
      break;
      case "2" :
        errorText = fragment.app.getString(R.string.payment_error_code_2, timeout);
      break;
      case "3" :
        errorText = fragment.app.getString(R.string.payment_error_code_3, timeout);
      break;
      default :
      break;
    }
    fragment.showMessage(errorText);
  }

  /**
   * Returns false when the package manager throws NameNotFoundException, meaning the package is
   * not installed. The stack trace is still printed.
   */
  public final boolean isPackageInstalled(String packagename)
  {
    PackageInfo pi = null;
    try
    {
      pi = app.getPackageManager().getPackageInfo(packagename, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return (pi != null);
  }

  /**
   * Hides the progress bar first, which also re-enables the submit methods that check for GONE. If
   * a dialog is already showing, the new message is dropped rather than queued.
   */
  public final void showMessage(String message)
  {
    progressBar.setVisibility(View.GONE);
    if ((alertDialog != null) && (alertDialog.isShowing()))
    return;
    FragmentActivity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setPositiveButton(R.string.confirm, new CancelClickListener(16));
    builder.setMessage(message);
    // Not cancelable, so only the confirm button closes the dialog and clears the way for the next
    // message.
    builder.setCancelable(false);
    alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Opens the payment web view with the serviceProvider argument fixed to "wechat", carrying all
   * channel flags and moduleTag. It sets awaitingPayment first, so returning here triggers a
   * status refresh.
   */
  public static void openPaymentWebView(ToPayFragment fragment, String urlString)
  {
    fragment.awaitingPayment = true;
    Bundle args = new Bundle();
    args.putString("paymentUrl", urlString);
    args.putInt("AppAccountID", fragment.accountId);
    args.putInt("AppStudentID", fragment.studentId);
    args.putBoolean("isAlipay", fragment.isAlipay);
    args.putBoolean("isTapAndGo", fragment.isTapAndGo);
    args.putBoolean("isFps", fragment.isFps);
    args.putBoolean("isVisaMaster", fragment.isVisaMaster);
    args.putBoolean("isWeChatPay", fragment.isWeChatPay);
    args.putBoolean("isMultiplePayment", fragment.isMultiplePayment);
    args.putString("serviceProvider", "wechat");
    args.putBoolean("IsFromTngFragment", true);
    args.putInt("moduleTag", fragment.moduleTag);
    Fragment eNoticeWebViewFragment = new EPaymentWebViewFragment();
    eNoticeWebViewFragment.setArguments(args);
    FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    AppUtils.setFragmentAnimations(ft);
    ft.replace(R.id.fl_main_container, eNoticeWebViewFragment, "ENoticeWebViewFragment");
    // The back stack entry lets Back return to this list. The commit allows state loss so it does
    // not throw if state has already been saved.
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * Starts a WeChat Pay request from the server's signed fields. If WeChat is missing, it opens
   * the store page instead. If the WeChat API level is below the required constant, it shows the
   * failure message. Any exception also shows payment_not_success.
   */
  public static void startWeChatPay(ToPayFragment fragment, String appId, String partnerId, String packageValue, String prepayId, String noncestr, String timestamp, String paySign)
  {
    try
    {
      // The app id is stored in the shared static MyApplication.logTag, and both registerApp and
      // the PayReq read it back from there.
      MyApplication.logTag = appId;
      fragment.wxApi = WXAPIFactory.createWXAPI(fragment.app, appId, false);
      fragment.wxApi.registerApp(MyApplication.logTag);

      boolean isWXInstalled = fragment.wxApi.isWXAppInstalled();
      boolean isWXSupported = fragment.wxApi.getWXAppSupportAPI() >= 570425345;
      if(!isWXInstalled){
        /*打开WeChat安装程序*/
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
      }else if(isWXSupported){
        // Set before sending, so onResume refreshes the list when the user comes back from WeChat.
        fragment.awaitingPayment = true;
        PayReq request = new PayReq();
        request.appId = MyApplication.logTag;
        request.partnerId = partnerId;
        request.packageValue = packageValue;
        request.prepayId = prepayId;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = paySign;
        fragment.wxApi.sendReq(request);
        fragment.wechatReceiver = new ActionReceiver(fragment, 9);

        IntentFilter f = new IntentFilter("com.ralravik.eclass.wechatpay");
        // From API 34, context-registered receivers must declare whether they are exported, so
        // registration goes through CompatHelper there.
        if(Build.VERSION.SDK_INT >= 34){
          CompatHelper.registerExportedReceiver(fragment.app, fragment.wechatReceiver, f);
        }else{
          fragment.app.registerReceiver(fragment.wechatReceiver, f);
        }
      }else{
        fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      fragment.showMessage(fragment.app.getString(R.string.payment_not_success));
    }
  }

  /**
   * Adds the empty-state footer when there are no items and removes it when items exist. The
   * footer count tells whether it is attached: 1 means absent, 2 means present. That check stops
   * it from being added or removed twice.
   */
  public static void updateEmptyFooter(ToPayFragment fragment)
  {
    if (fragment.payItems.isEmpty() && ((ListView) fragment.listView.getRefreshableView()).getFooterViewsCount() == 1)
    {
      ((ListView) fragment.listView.getRefreshableView()).addFooterView(fragment.emptyFooter, null, false);
    }
    else if (!fragment.payItems.isEmpty() && ((ListView) fragment.listView.getRefreshableView()).getFooterViewsCount() == 2)
    {
      ((ListView) fragment.listView.getRefreshableView()).removeFooterView(fragment.emptyFooter);
    }
  }

  /**
   * Sums every item's subtitle as a double and formats the result to two decimals; an empty list
   * gives "0.00". Example: "12.50" and "3.25" give 0.01 + 12.50 + 3.25 - 0.01 = 15.75, formatted
   * as "15.75". A subtitle that does not parse throws NumberFormatException.
   */
  public static String getTotalAmount(ToPayFragment fragment)
  {
    String total;
    if (fragment.payItems.size() > 0)
    {
      NumberFormat format = new DecimalFormat("#0.00");
      double sum = 0.01;
      for (int i = 0; i < fragment.payItems.size(); i++)
      {
        sum += Double.parseDouble(((Notice) fragment.payItems.get(i)).subtitle);
      }
      total = String.valueOf(format.format(sum - 0.01));
    }
    else
    {
      total = "0.00";
    }
    return total;
  }

  /**
   * Updates the static badge view on EPaymentFragment with the item count. It hides the badge with
   * INVISIBLE when the count is 0, so the badge keeps its layout space. Counts of 1 to 99 show the
   * number; larger counts show the ninety_nine_plus string.
   */
  public static void updateCounter(ToPayFragment fragment)
  {
    int size = fragment.payItems.size();
    EPaymentFragment.counterView.setVisibility(View.VISIBLE);
    int width;
    // When detached from an activity the width is treated as 0, so a count over 99 then uses the
    // smaller text size.
    if (fragment.isAdded())
    {
      width = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
      String logTag = MyApplication.logTag;
    }
    else
    {
      width = 0;
    }
    if (size != 0)
    {
      if (size <= 99)
      {
        // The layout gives the counter no size, so a plain TextView's size is its default.
        EPaymentFragment.counterView.setTextSize(0, new TextView(EPaymentFragment.counterView.getContext()).getTextSize());
        EPaymentFragment.counterView.setText(String.valueOf(size));
      }
      else
      {
        EPaymentFragment.counterView.setText(fragment.getResources().getString(R.string.ninety_nine_plus));
        // Width is in raw display pixels; for example, 150 items on a 720-pixel-wide screen take
        // the bigger dimension.
        if (width > 550)
        {
          EPaymentFragment.counterView.setTextSize(fragment.getResources().getDimension(R.dimen.epayment_counter_textsize_bigger));
          // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as pixels.
          EPaymentFragment.counterView.setTextSize(0, fragment.getResources().getDimension(R.dimen.epayment_counter_textsize_bigger));
        }
        else
        {
          EPaymentFragment.counterView.setTextSize(0, fragment.getResources().getDimension(R.dimen.epayment_counter_textsize_smaller));
        }
      }
    }
    else
    {
      EPaymentFragment.counterView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Opens the payment web view with only the URL and the account and student ids; the channel
   * flags and provider are left out.
   */
  public final void openWebView(String urlString)
  {
    awaitingPayment = true;
    Bundle args = new Bundle();
    args.putString("paymentUrl", urlString);
    args.putInt("AppAccountID", accountId);
    args.putInt("AppStudentID", studentId);
    Fragment eNoticeWebViewFragment = new EPaymentWebViewFragment();
    eNoticeWebViewFragment.setArguments(args);
    FragmentManager fm = getActivity().getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    AppUtils.setFragmentAnimations(ft);
    ft.replace(R.id.fl_main_container, eNoticeWebViewFragment, "ENoticeWebViewFragment");
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * Does nothing unless a Tap & Go bill number is pending. It asks the gateway for that bill's
   * status and then clears the code in every case. Because of the clear, the calls from onResume
   * and onActivityResult send at most one query per payment.
   */
  public final void queryTapNGoStatus() {
    if ((pendingUniqueCode != null) &&
            (!pendingUniqueCode.equals("")))
    {
      EClassRequestBuilder tapngoManager = apiClient;
      String uniqueCode = pendingUniqueCode;
      String schoolCode = studentInfo.schoolCode;
      String baseUrl = serverInfo.intranetUrl;
      String sessionID = MyApplication.logTag;
      String secretToken = token;
      JSONObject request = tapngoManager.buildPaymentStatusQueryRequest(uniqueCode, schoolCode, baseUrl, secretToken);

      request.toString();
      JSONObject jRequest = jsonParser.encryptRequest(request.toString());
      JsonObjectRequest req = new JsonObjectRequest(gatewayUrl, jRequest, new TngActionListener(this, 3), new NoOpErrorListener(9));
      // Each gateway call uses a 20-second timeout, one retry, and a backoff multiplier of 1.0.
      req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, req);
    }
    pendingUniqueCode = null;
  }

  /**
   * Fetches the unpaid list from the school's intranet API path, not from the payment gateway. The
   * loading flag is passed to the response handler.
   */
  public final void loadToPayList(boolean loading)
  {
    int studentID = dbHelper.getStudent(studentId).id;
    String url = ViewUtils.join(new StringBuilder(), serverInfo.intranetUrl, "eclassappapi/index.php");
    JSONObject request = null;
    try
    {
      EClassRequestBuilder tapngoManager = apiClient;
      String secretToken = token;
      request = tapngoManager.buildPaymentDataRequest(studentID, secretToken);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    JSONObject jRequest = jsonParser.encryptRequest(request.toString());
    Request req = new JsonObjectRequest(url, jRequest, new PaymentResponseHandler(this, loading, 0), new TngUiListener(this, 6));
    req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
    app.appComponent.add(req);
  }

  public final void submitPayment(String payName, String linkMethKey, String payment, String payMerch)
  {
    // A visible progress bar means a request is already in flight, so a second tap is ignored
    // until showMessage or a listener hides it again.
    if (progressBar.getVisibility() == View.GONE)
    {
      String logTag = MyApplication.logTag;
      JSONObject request = apiClient.buildProviderPaymentQrRequest(paymentCode, studentInfo.id, payMerch, payName, linkMethKey, payment, studentInfo.schoolCode, serverInfo.intranetUrl, token, null);
      progressBar.setVisibility(View.VISIBLE);
      request.toString();
      JSONObject encryptRequest = jsonParser.encryptRequest(request.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(gatewayUrl, encryptRequest, new PaymentBridge(21, this, linkMethKey, payment, payMerch), new TngUiListener(this, 1));
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }
  }

  /**
   * Builds the pay info and hands it to a TaskRunnable on a new thread, keeping the work off the
   * UI thread. When any of is_bocbill, is_icbc or is_cod is true, the server's pay_info string is
   * used as is. Otherwise a signed order is built from the payload keys. A missing key throws
   * JSONException, which shows payment_not_success.
   */
  public final void launchPayment(JSONObject payLoad, String paymentBody, String payTime, String payGoods)
  {
    try
    {
      boolean isBocBill = false;
      boolean isIcbc = false;
      boolean isCod = false;
      if (payLoad.has("is_bocbill"))
        isBocBill = payLoad.getBoolean("is_bocbill");
      if (payLoad.has("is_icbc"))
        isIcbc = payLoad.getBoolean("is_icbc");
      if (payLoad.has("is_cod"))
        isCod = payLoad.getBoolean("is_cod");
      String uniqueCode = payLoad.getString("uniqueCode");
      String payInfo;
      if ((isBocBill) || (isIcbc) || (isCod))
      {
        payInfo = payLoad.getString("pay_info");
      }
      else
      {
        String mbrPrivKey = payLoad.getString("private_key");
        String mbrAcctCode = payLoad.getString("merchantUID");
        String payPlatformCode = payLoad.getString("merchantAccount");
        String payDetails = payLoad.getString("callback");
        String newPayMoney = paymentBody;

        // A NewAmount from the server overrides the amount the caller passed.
        if (payLoad.has("NewAmount"))
          newPayMoney = payLoad.getString("NewAmount");
        payInfo = PayOrderSigner.buildSignedPayOrder(mbrAcctCode, payPlatformCode, uniqueCode, payTime, newPayMoney, payDetails, paymentTimeout, payGoods, mbrPrivKey);
      }
      String logTag = MyApplication.logTag;
      new Thread(new TaskRunnable(27, this, payInfo)).start();
    }
    catch (JSONException e)
    {
      showMessage(app.getString(R.string.payment_not_success));
      e.printStackTrace();
    }
  }

  /**
   * Requests an FPS payment from the gateway; TngUiListener receives the reply.
   */
  public final void submitPaymentRequest(String payName, String linkMethKey, String payment)
  {
    if (progressBar.getVisibility() == View.GONE)
    {
      String sessionId = null;
      // The label is "name - sortOrder2", or "-" only when the name is empty and sortOrder2 is 0.
      // An empty name with sortOrder2 of 3 gives " - 3". When fpsUseQrCode is not "1", null is
      // sent.
      if ((fpsUseQrCode != null) && (fpsUseQrCode.equals("1")))
        sessionId = (studentInfo.getLocalizedName().equals("")) && (studentInfo.sortOrder2 == 0) ? "-" : new StringBuilder().append(studentInfo.getLocalizedName()).append(" - ").append(studentInfo.sortOrder2).toString();
      String logTag = MyApplication.logTag;
      JSONObject payload = apiClient.buildFpsQrRequest(paymentCode, studentInfo.id, payName, linkMethKey, payment, sessionId, studentInfo.schoolCode, serverInfo.intranetUrl, token, null);
      progressBar.setVisibility(View.VISIBLE);
      payload.toString();
      JSONObject encryptRequest = jsonParser.encryptRequest(payload.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(gatewayUrl, encryptRequest, new TngUiListener(this, 3), new TngActionListener(this, 4));
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }
  }

  /**
   * Requests Tap & Go payment data from the gateway; TaskHolder receives the reply, carrying the
   * method key and payment.
   */
  public final void submitTapAndGoPayment(String payName, String linkMethKey, String payment)
  {
    if (progressBar.getVisibility() == View.GONE)
    {
      String logTag = MyApplication.logTag;
      JSONObject payload = apiClient.buildTapAndGoQrRequest(payName, linkMethKey, payment, paymentCode, studentInfo.schoolCode, serverInfo.intranetUrl, token, studentInfo.id, null);
      progressBar.setVisibility(View.VISIBLE);
      payload.toString();
      JSONObject encryptRequest = jsonParser.encryptRequest(payload.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(gatewayUrl, encryptRequest, new TaskHolder(this, linkMethKey, payment, 24), new TngPaymentListener(this, 3));
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }
  }

  /**
   * Starts a Tap & Go payment when the wallet app is installed, and opens its store page when it
   * is not. The amount is TNGAmount, or NewAmount when present, parsed and re-formatted to two
   * decimals: for example, "12.5" becomes "12.50". Any missing JSON key shows payment_not_success.
   */
  public final void payWithTapNGo(String TNGAmount, JSONObject jsonpayInfo)
  {
    try
    {
      if (isPackageInstalled("com.hktpayment.tapngo"))
      {

        String tngAppID = jsonpayInfo.getString("appId");
        String tngBillNo = jsonpayInfo.getString("uniqueCode");
        String tngStoreName = jsonpayInfo.getString("merchantAccount");
        String tngPubKey = jsonpayInfo.getString("apiKey");
        String tngPriKey = jsonpayInfo.getString("publicKey");
        String tngErrCode = jsonpayInfo.getString("errorCode");
        String tngCallback = jsonpayInfo.getString("callback");
        String tngAmount = TNGAmount;

        if (jsonpayInfo.has("NewAmount"))
        {
          tngAmount = jsonpayInfo.getString("NewAmount");
        }
        double amount = Double.parseDouble(tngAmount);
        String logTag = MyApplication.logTag;
        TapNGoPayment payInfo = new TapNGoPayment(tngAppID, tngPubKey, tngPriKey);
        payInfo.setOrder(tngBillNo, String.format("%.2f", new Object[] {amount}), tngCallback);

        try
        {
          // Both fields are set before startPayment, so the status query can run on return even if
          // the SDK returns through onActivityResult or onResume.
          awaitingPayment = true;
          pendingUniqueCode = tngBillNo;
          payInfo.startPayment(getActivity(), this);
        }
        catch (DoPaymentException e)
        {
          e.getMessage();
          // The SDK reports its failures only through message text, so the branches compare exact
          // strings.
          if (e.getMessage().equals("You should payment for TapNGoPayment Object before call doPayment"))
          {
            AppUtils2.getMessage(app, "SS500");
          }
          else if (e.getMessage().equals("Cannot find Wallet on this device, or the installed Wallet do not support this SDK version"))
          {
            AppUtils2.getMessage(app, "SS200");
          }
          else
          {
            boolean isStatementInvalid = e.getMessage().equals("PayStatement info not valid");
            String code = "SS999";
            if (isStatementInvalid)
            {
              // Only when the statement is invalid does the validation result's ordinal pick a
              // code. Ordinals 1 to 10 map to specific SS codes, and 0 or anything above 10 keeps
              // SS999.
              switch (e.payStateValidationResult.ordinal())
              {
                case 1:
                  code = "SS100";
                  break;
                case 2:
                  code = "SS101";
                  break;
                case 3:
                  code = "SS102";
                  break;
                case 4:
                  code = "SS103";
                  break;
                case 5:
                  code = "SS107";
                  break;
                case 6:
                  code = "SS108";
                  break;
                case 7:
                  code = "SS106";
                  break;
                case 8:
                  code = "SS104";
                  break;
                case 9:
                  code = "SS105";
                  break;
                case 10:
                  code = "SS109";
                  break;
                default:
                  break;
              }
              AppUtils2.getMessage(app, code);
            }
            else
            {
              AppUtils2.getMessage(app, "SS999");
            }
          }
          String response = MyApplication.logTag;
          // Every SDK failure ends with the same error runnable on the UI thread after the code
          // message.
          getActivity().runOnUiThread(new PaymentErrorRunnable(this, 0));
        }

      }
      else
      {
        String response = MyApplication.logTag;
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse("market://details?id=com.hktpayment.tapngo"));
        i.setFlags(268435456);
        startActivity(i);
      }
    }
    catch (JSONException e)
    {
      showMessage(app.getString(R.string.payment_not_success));
      e.printStackTrace();
    }

  }

  /**
   * Sends the request built by buildNoProviderQrRequest; TngActionListener receives the reply.
   */
  public final void submitBocPayment(String payName, String linkMethKey, String payment)
  {
    if (progressBar.getVisibility() == View.GONE)
    {
      String logTag = MyApplication.logTag;
      JSONObject request = apiClient.buildNoProviderQrRequest(payName, linkMethKey, payment, paymentCode, studentInfo.schoolCode, serverInfo.intranetUrl, token, studentInfo.id, null);
      progressBar.setVisibility(View.VISIBLE);
      request.toString();
      JSONObject encryptRequest = jsonParser.encryptRequest(request.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(gatewayUrl, encryptRequest, new TngActionListener(this, 1), new TngPaymentListener(this, 1));

      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }
  }

  /**
   * Sends the request built by buildProviderModuleQrRequest; a TaggedHandler carrying payMerch
   * receives the reply.
   */
  public final void submitIcbcPayment(String payName, String linkMethKey, String payment, String payMerch)
  {
    if (progressBar.getVisibility() == View.GONE)
    {
      String logTag = MyApplication.logTag;
      JSONObject request = apiClient.buildProviderModuleQrRequest(paymentCode, studentInfo.id, payMerch, payName, linkMethKey, payment, studentInfo.schoolCode, serverInfo.intranetUrl, token, null);
      progressBar.setVisibility(View.VISIBLE);
      request.toString();
      JSONObject encryptRequest = jsonParser.encryptRequest(request.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(gatewayUrl, encryptRequest, (Response.Listener) new TaggedHandler(24, this, payMerch, false), new TngPaymentListener(this, 4));
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }
  }

  /**
   * Sends the request built by buildWeChatQrRequest; TngPaymentListener receives the reply.
   */
  public final void submitCodPayment(String payName, String linkMethKey, String payment)
  {
    if (progressBar.getVisibility() == View.GONE)
    {
      String logTag = MyApplication.logTag;
      JSONObject request = apiClient.buildWeChatQrRequest(payName, linkMethKey, payment, paymentCode, studentInfo.schoolCode, serverInfo.intranetUrl, token, studentInfo.id, null);
      progressBar.setVisibility(View.VISIBLE);
      request.toString();
      JSONObject encryptRequest = jsonParser.encryptRequest(request.toString());
      JsonObjectRequest jsonRequest = new JsonObjectRequest(gatewayUrl, encryptRequest, new TngPaymentListener(this, 5), new TngUiListener(this, 5));

      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, jsonRequest);
    }
  }

  /**
   * With the QR-code flag set, the web view opens qrCodeUrl. Otherwise it reads
   * paymentRequestObjectUrl and removes every "BOCBILL_" from it. That URL then opens in the web
   * view when is_bocbill is true, or goes to a chooser for the hk.com.hkicl action.
   */
  public final void handleFpsPayment(JSONObject jsonPayment)
  {
    try
    {
      if ((fpsUseQrCode != null) && (fpsUseQrCode.equals("1")))
      {
        awaitingPayment = true;
        openWebView(jsonPayment.getString("qrCodeUrl"));
      }
      else
      {
        String url = jsonPayment.getString("paymentRequestObjectUrl");
        url = url.replaceAll("BOCBILL_", "");
        String logTag = MyApplication.logTag;

        boolean isBocBill = false;
        if (jsonPayment.has("is_bocbill"))
          isBocBill = jsonPayment.getBoolean("is_bocbill");
        if (isBocBill)
        {
          openWebView(url);
        }
        else {
          Intent iLauncher = new Intent("hk.com.hkicl");
          iLauncher.putExtra("url", url);
          // Request code 4000 is handled in onActivityResult, which refreshes the status on a
          // success result.
          startActivityForResult(Intent.createChooser(iLauncher, "please select payment"), 4000);
        }
      }
    }
    catch (JSONException e)
    {
      showMessage(app.getString(R.string.payment_not_success));
      e.printStackTrace();
    }
  }

  /**
   * Shows the multiple-payment dialog only when at least one merchant fee entry exists; `isEmpty()
   * ^ true` is simply "not empty". The MerchantSelectListener carries the amount, method key and
   * name for the choice the user makes.
   */
  public final void showMerchantPicker(String TNGAmount, String payName, String linkMethKey, HashMap hashFeeInfo, HashMap hashShowFeeInfo)
  {
    if (hashFeeInfo.isEmpty() ^ true)
    {
      MultiplePaymentDialogFragment multiplePaymentDialogFragment = new MultiplePaymentDialogFragment();
      Bundle feeBundleHashMap = new Bundle();
      feeBundleHashMap.putSerializable("paymentItemFeeHashMap", hashFeeInfo);
      feeBundleHashMap.putSerializable("paymentItemShowFeeHashMap", hashShowFeeInfo);
      multiplePaymentDialogFragment.setArguments(feeBundleHashMap);
      multiplePaymentDialogFragment.paymentTask = new MerchantSelectListener(this, TNGAmount, linkMethKey, payName);
      multiplePaymentDialogFragment.show(getActivity().getSupportFragmentManager(), null);
    }
    else
    {
      showMessage(app.getString(R.string.payment_no_merchant_account));
    }
  }

  /**
   * Same as openPaymentWebView except that it runs on this instance and the provider is
   * "unionpay".
   */
  public final void openUnionPay(String urlString)
  {
    awaitingPayment = true;
    Bundle args = new Bundle();
    args.putString("paymentUrl", urlString);
    args.putInt("AppAccountID", accountId);
    args.putInt("AppStudentID", studentId);
    args.putBoolean("isAlipay", isAlipay);
    args.putBoolean("isTapAndGo", isTapAndGo);
    args.putBoolean("isFps", isFps);
    args.putBoolean("isVisaMaster", isVisaMaster);
    args.putBoolean("isWeChatPay", isWeChatPay);
    args.putBoolean("isMultiplePayment", isMultiplePayment);
    args.putString("serviceProvider", "unionpay");
    args.putBoolean("IsFromTngFragment", true);
    args.putInt("moduleTag", moduleTag);
    Fragment eNoticeWebViewFragment = new EPaymentWebViewFragment();
    eNoticeWebViewFragment.setArguments(args);
    FragmentManager fm = getActivity().getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    AppUtils.setFragmentAnimations(ft);
    ft.replace(R.id.fl_main_container, eNoticeWebViewFragment, "ENoticeWebViewFragment");
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * The provider is lowercased before it is passed on, so "UnionPay" arrives as "unionpay".
   */
  public final void openWebViewWithProvider(String urlString, String provider)
  {
    awaitingPayment = true;
    Bundle args = new Bundle();
    args.putString("paymentUrl", urlString);
    args.putInt("AppAccountID", accountId);
    args.putInt("AppStudentID", studentId);
    args.putBoolean("isAlipay", isAlipay);
    args.putBoolean("isTapAndGo", isTapAndGo);
    args.putBoolean("isFps", isFps);
    args.putBoolean("isVisaMaster", isVisaMaster);
    args.putBoolean("isWeChatPay", isWeChatPay);
    args.putBoolean("isMultiplePayment", isMultiplePayment);
    args.putString("serviceProvider", provider.toLowerCase());
    args.putBoolean("IsFromTngFragment", true);
    args.putInt("moduleTag", moduleTag);
    Fragment eNoticeWebViewFragment = new EPaymentWebViewFragment();
    eNoticeWebViewFragment.setArguments(args);
    FragmentManager fm = getActivity().getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    AppUtils.setFragmentAnimations(ft);
    ft.replace(R.id.fl_main_container, eNoticeWebViewFragment, "ENoticeWebViewFragment");
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  /**
   * When a record id is pending, it syncs that record through the gateway, with
   * PaymentResponseHandler variants 1 and 2 handling success and error. Otherwise it just reloads
   * the list. The pending id is cleared either way, so the sync runs once.
   */
  public final void refreshPaymentStatus(boolean loading)
  {
    if ((pendingRecordId != null) &&
            (!pendingRecordId.equals("")))
    {
      EClassRequestBuilder tapngoManager = apiClient;
      String TNGPendingRec = pendingRecordId;
      String TNGSchoolCode = studentInfo.schoolCode;
      String sessionID = MyApplication.logTag;
      String secretToken = token;
      JSONObject request = tapngoManager.buildSyncPaymentDataRequest(TNGPendingRec, TNGSchoolCode, secretToken);

      request.toString();
      JSONObject jRequest = jsonParser.encryptRequest(request.toString());

      JsonObjectRequest req = new JsonObjectRequest(gatewayUrl, jRequest, new PaymentResponseHandler(this, loading, 1), new PaymentResponseHandler(this, loading, 2));
      req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
      ToolbarHelper.addToRequestQueue(app, req);
    }
    else
    {
      loadToPayList(loading);
    }
    pendingRecordId = null;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    String logTag = MyApplication.logTag;
    // For request code 100, the result intent is parsed and only a result code "0" leads to the
    // Tap & Go status query. A missing code, any other code, or a non-OK result shows the error
    // runnable; the non-OK case also sends message code SA998.
    if (requestCode == 100)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        String result = new PayResultParser(app, data).resultCode;
        if (result != null && result.equals("0"))
        {
          queryTapNGoStatus();
        }
        else
        {
          getActivity().runOnUiThread(new PaymentErrorRunnable(this, 0));
        }

      }
      else
      {
        AppUtils2.getMessage(app, "SA998");
        getActivity().runOnUiThread(new PaymentErrorRunnable(this, 0));
      }
    }
    else if ((requestCode == 4000) || (requestCode == 5000))
    {
      // For 4000 and 5000, a result of -1 refreshes the status with loading shown, and anything
      // else runs the error runnable variant 1.
      if (resultCode == -1)
      {
        refreshPaymentStatus(true);
      }
      else
      {
        getActivity().runOnUiThread(new PaymentErrorRunnable(this, 1));
      }
    }
  }

  /**
   * Runs before onCreateView and must stay that way: it creates payItems, which the adapter there
   * receives. It also needs an attached activity, since it reads the application context and
   * inflater from getActivity().
   */
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    BaseBundle args = getArguments();
    if (args != null)
    {
      accountId = args.getInt("AppAccountID");
      studentId = args.getInt("AppStudentID");
      isAlipay = args.getBoolean("isAlipay", false);
      isTapAndGo = args.getBoolean("isTapAndGo", false);
      isFps = args.getBoolean("isFps", false);
      isVisaMaster = args.getBoolean("isVisaMaster", false);
      isWeChatPay = args.getBoolean("isWeChatPay", false);
      isMultiplePayment = args.getBoolean("isMultiplePayment", false);
      // Without arguments, every id and flag keeps its Java default, and the moduleTag fallback of
      // 21 is not applied.
      moduleTag = args.getInt("moduleTag", 21);
    }
    app = (MyApplication) getActivity().getApplicationContext();
    jsonParser = new AppDataHelper(app.getAesKey());
    dbHelper = new EClassDatabase(app);
    settings = new LocalDataStore(app, 1);
    apiClient = new EClassRequestBuilder();
    cacheManager = new JsonModelParser(12);
    String logTag = MyApplication.logTag;
    prefs = app.getSharedPreferences("MyPrefsFile", 0);
    account = dbHelper.getParentByAccount(accountId);
    studentInfo = dbHelper.getStudent(studentId);
    serverInfo = dbHelper.getSchoolByCode(studentInfo.schoolCode);
    userInfo = dbHelper.getAccount(accountId);
    // The payment code sent in every request is the parent record's id for this account.
    paymentCode = account.id;
    token = MyApplication.getSessionId(accountId, getActivity().getApplicationContext());
    SurveyDao liteHelper = new SurveyDao(app, 1);
    paymentGatewayPath = liteHelper.getSchoolFlag(serverInfo.schoolCode, "PaymentGatewayPath");
    paymentTimeout = liteHelper.getSchoolFlag(serverInfo.schoolCode, "ePayment_AlipayPaymentTimeout");
    fpsUseQrCode = liteHelper.getSchoolFlag(serverInfo.schoolCode, "ePayment_FPSUseQRCode");
    String useGateway = paymentGatewayPath;
    if ((useGateway != null) && (!useGateway.equals("")))
    {
      gatewayUrl = paymentGatewayPath;
    }
    else
    {
      gatewayUrl = "http://payment-gateway.example/webserviceapi/";
    }
    String alipayTimeout = paymentTimeout;
    if ((alipayTimeout == null) || (alipayTimeout.equals("")))
    {
      // Defaulting to "5m" matches the format showPaymentError expects when it strips "m".
      paymentTimeout = "5m";
    }
    emptyFooter = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, null);
    payItems = new ArrayList();
    try
    {
      // The flag is per account and school; for example, account 7 at school "S1" reads
      // "need_refresh7_S1".
      String needRefreshKey = "need_refresh" + userInfo.appAccountId + "_" + userInfo.schoolCode;
      if (prefs.getBoolean(needRefreshKey, false))
      {
        int studentID = dbHelper.getStudent(studentId).id;
        EClassRequestBuilder tapngoManager = apiClient;
        String TNGSchoolCode = studentInfo.schoolCode;
        String secretToken = token;
        JSONObject request = tapngoManager.buildRefreshPaymentDataRequest(studentID, TNGSchoolCode, secretToken);
        JSONObject jRequest = jsonParser.encryptRequest(request.toString());

        // A set flag sends a refresh request to the gateway through AudioPlayer's request queue
        // instead of loading the list directly.
        Request req = new JsonObjectRequest(gatewayUrl, jRequest, new TngActionListener(this, 6),
            new TngPaymentListener(this, 6));
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        AudioPlayer.getInstance(app).getRequestQueue().add(req);
      }
      else
      {
        loadToPayList(false);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Inflates the list layout and attaches the adapter to the payItems list created in onCreate. A
   * pull gesture is routed to TngUiListener variant 2.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_epayment_topay, container, false);
    progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress_bar);
    totalText = (TextView) rootView.findViewById(R.id.epayment_total);
    listAdapter = new RecordListAdapter(this, payItems);
    listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_epaymenttopay_list);
    View emptyHeader = getActivity().getLayoutInflater().inflate(R.layout.list_empty_header, null);
    ((ListView) listView.getRefreshableView()).addHeaderView(emptyHeader, null, false);
    listView.setAdapter(listAdapter);
    listView.setPullLabel(getString(R.string.pull_to_refresh));
    listView.setRefreshingLabel(getString(R.string.refreshing));
    listView.setReleaseLabel(getString(R.string.release_to_refresh));
    listView.setOnRefreshListener(new TngUiListener(this, 2));
    return rootView;
  }

  /**
   * Refreshes once after an external payment screen, because the flag is cleared right after. It
   * also starts a SyncTask, then runs the Tap & Go status query, which does nothing when no bill
   * number is pending.
   */
  @Override
  public final void onResume()
  {
    super.onResume();
    if (awaitingPayment)
    {
      refreshPaymentStatus(true);
      awaitingPayment = false;
    }
    new SyncTask(this).execute(new String[0]);
    queryTapNGoStatus();
  }

  /**
   * Ignores the level, tag and error text, and shows the generic error runnable variant 0 on the
   * UI thread for every report.
   */
  @Override
  public final void report(String level, String tag, String error)
  {
    String logTag = MyApplication.logTag;
    getActivity().runOnUiThread(new PaymentErrorRunnable(this, 0));
  }
}
