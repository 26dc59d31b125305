/*
 * Shows a card-binding web page in a WebView and closes itself when that page reaches its finish
 * step. onCreate builds the page address from the group channel, the user key, the API key and the
 * locale code, then turns caching off and loads it. MyWebViewClient keeps all navigation inside
 * the WebView and watches every loaded resource. When a resource URL contains finish.html, it
 * clears the cache and runs mIAction, which calls the static mIActionCallback set by the caller
 * and then goes back.
 */
package ru.meltavan.customerclient.activitys.add_card;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.ServerManager.Server;
import ru.meltavan.customerclient.activitys.choose_tariff.StateOrderConfirmationDialog;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.interfaces.IAction;

public class WebAddCardActivity extends AppCompatActivity {
    public static final int LAYOUT_RES_ID = R.layout.browser_activity;
    private WebView webView;

    /**
     * Static hook that the caller assigns before this screen opens; it runs when the card flow
     * reaches finish.html, and a null value is skipped.
     */
    public static IAction mIActionCallback;
    private IAction mIAction = new IAction() {
        @Override
        public void action() {
            if (mIActionCallback != null) mIActionCallback.action();
            WebAddCardActivity.this.onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        StateOrderConfirmationDialog.getInstance().setNeedToStart(true);
        String sediApiKey = this.getString(R.string.sediApiKey);
        String userAuthKey =Prefs.getString("USER_AUTH_KEY");
        String groupChannel = Server.GetGroupChannel(false);

        StringBuilder url = new StringBuilder();
        url.append(groupChannel);
        url.append("/m/apps/cards/index.html");
        // The query parameters come in the order userkey, apiKey, lang, giving for example
        // ?userkey=K&apiKey=A&lang=L; the key value itself is appended after the WebView setup.
        url.append("?userkey=");

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        // No-cache mode together with clearing the cache and deleting the WebView cache database
        // makes each visit fetch the card page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        this.deleteDatabase("webviewCache.db");
        webView.setWebChromeClient(new WebChromeClient());

        url.append(userAuthKey);
        url.append("&apiKey=");
        url.append(sediApiKey);
        url.append("&lang=");
        url.append(Prefs.getString("LOCALE_CODE"));
        // ключи пользователя и API в лог не пишем
        LogUtil.log(1, "Привязка карты" + " url: " + groupChannel + "/m/apps/cards/index.html");
        webView.loadUrl(url.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is assigned in onCreate, so it is checked before destroy.
        if (webView != null) webView.destroy();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading each requested URL into the same view keeps links inside the app rather than
            // in an external browser; returning true tells WebView the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Any resource whose URL contains finish.html ends the flow, so the cache is wiped
            // again before the callback runs and the screen closes.
            if (url.contains("finish.html")) {
                webView.clearCache(true);
                WebAddCardActivity.this.deleteDatabase("webviewCache.db");
                mIAction.action();
            }
        }
    }
}
