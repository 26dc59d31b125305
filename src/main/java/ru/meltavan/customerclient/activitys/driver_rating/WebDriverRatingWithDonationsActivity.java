/*
 * Shows the vote page for one order inside a WebView. getIntent carries the order id as a String
 * extra. onCreate parses it, builds the page URL from the server group channel, the app key, the
 * stored user auth key, the order id and the stored locale, then loads that URL. MyWebViewClient
 * keeps every followed link inside the same WebView and watches each loaded resource. A resource
 * whose URL contains "finish.html" cancels the order's push notification and runs the back-press
 * path.
 */
package ru.meltavan.customerclient.activitys.driver_rating;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.ServerManager.Server;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.NotificatorManager;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

/**
 * Shows the order vote page in a WebView. mOrderId belongs to this instance and is reset to -1 on
 * back press and in onDestroy.
 */
public class WebDriverRatingWithDonationsActivity extends AppCompatActivity {
    public static final int LAYOUT_RES_ID = R.layout.browser_activity;

    /**
     * Filled only once, in onCreate; appending to it again on the same instance would join a
     * second URL onto the first.
     */
    private StringBuilder mUrlBuilder = new StringBuilder();
    private WebView webView;

    private static final String ORDER_ID = "orderId";
    /**
     * -1 means no id was parsed; in that case the URL's orderid parameter and the title carry -1.
     */
    public int mOrderId = -1;
    private static boolean re = false;


    /**
     * The id is passed as a String and parsed later in readIntentExtras. NO_HISTORY drops the
     * screen once the user leaves it, and NEW_TASK lets a non-activity Context start it.
     */
    public static Intent getIntent(Context context, String orderId) {
        Intent intent = new Intent(context, WebDriverRatingWithDonationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ORDER_ID, orderId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_RES_ID);
        // Must run before the URL is built, because mOrderId feeds the orderid parameter.
        readIntentExtras();
        String appKey = getString(R.string.sediApiKey);
        String userKey = Prefs.getString("USER_AUTH_KEY");
        mUrlBuilder.append(Server.GetGroupChannel(false)).append("/m/apps/vote/index.html?")
                .append("apikey=").append(appKey)
                .append("&userkey=").append(userKey)
                .append("&orderid=").append(mOrderId)
                .append("&lang=").append(Prefs.getString("LOCALE_CODE"));

        webView = findViewById(R.id.web_view);
        // These settings apply to every page this WebView loads, including links followed through
        // MyWebViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(true);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Remote debugging of the page is switched on only for debuggable builds on API 19 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.loadUrl(mUrlBuilder.toString());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        LogUtil.logEvent(firebaseAnalytics, "order_success_end", new Bundle());

        // Keys are masked so they do not end up in the log
        LogUtil.log(1, mUrlBuilder.toString().replaceAll("(apikey|userkey)=[^&]*", "$1=***"));


    }

    private void readIntentExtras() {
        try {
            if (getIntent().getExtras() != null) {
                // A missing or non-numeric id throws here. The catch only logs it, the title is
                // not set, and mOrderId stays -1.
                mOrderId = Integer.parseInt(getIntent().getExtras().getString(ORDER_ID));
                LogUtil.log(1, "ID заказа: %s", mOrderId);
            }
            // Example: an extra of "1234" sets mOrderId to 1234, and the title is formatted with
            // "1234". When the extras are null, the title shows -1.
            setTitle(String.format(getString(R.string.msg_OrderNWith_), String.valueOf(mOrderId)));
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mOrderId = -1;
        MainActivity.removeFirstAdress = true;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.log(1, "UrlOverloading: " + url);
            if (url.contains("finish.html")) {
                // The push is cancelled by the order id. onBackPressed then closes the screen,
                // which resets the id and sets MainActivity.removeFirstAdress.
                NotificatorManager.getInstance().cancelPush(mOrderId);
                onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources. The null check covers the case where onCreate stopped
        // before findViewById.
        if (webView != null) webView.destroy();
        mOrderId = -1;
        MainActivity.removeFirstAdress = true;
    }
}
