/*
 * Shows a fixed invitation web page in a WebView with JavaScript enabled and form data saving on.
 * Links clicked in the page open inside the same WebView instead of being handed to another app,
 * and the WebView is destroyed with the activity.
 */
package ru.meltavan.customerclient.activitys.partner_program;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ru.meltavan.customer.R;

public class InvitationWebActivity extends AppCompatActivity {


    public static final int LAYOUT_RES_ID = R.layout.browser_activity;
    private WebView webView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://api.invite.example/m/apps/app/invite.html");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a WebView that was never assigned; destroy releases its resources.
        if (webView != null) {
            webView.destroy();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }


}
