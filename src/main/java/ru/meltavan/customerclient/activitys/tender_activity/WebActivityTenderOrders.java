/*
 * Shows the tender page for one order in a WebView and raises notifications as that user's
 * auctions change status. onCreate reads the order id from the launching intent and builds the
 * page URL from the API key, the stored user key, the order id and the locale. It then registers a
 * listener with ActiveOrdersMonitoring and starts a thread that asks it to refresh auctions every
 * five seconds. Each refresh hands the auctions to the listener. onDestroy stops the thread and
 * unregisters the listener.
 */
package ru.meltavan.customerclient.activitys.tender_activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.ServerManager.Server;
import ru.meltavan.customerclient.classes.Bourse.IBourseMonitoringListener;
import ru.meltavan.customerclient.classes.OrderRegistrationHelper;
import ru.meltavan.customerclient.classes.Orders.ActiveOrdersMonitoring;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.NotificatorManager;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

public class WebActivityTenderOrders extends AppCompatActivity {

	public static final int LAYOUT_RES_ID = ru.meltavan.customer.R.layout.browser_activity;

	private Thread mThread;

	private static final String ORDER_ID = "orderId";
	private String mOrderId = "-1";

	private StringBuilder mUrlBuilder = new StringBuilder();
	private WebView webView;

	private IBourseMonitoringListener mIBourseMonitoringListener;

	/**
	 * Set true in onResume and false on back, stop and destroy. It is static so that other code
	 * can check whether this screen is in the foreground.
	 */
	public static boolean isStarted = false;

	// The last notified status of each auction, by its order id
	private static final Map<Integer, String> lastStatus = new HashMap<>();

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this intent start the activity from a non-activity context, such
	 * as the application context used for the notification intents below.
	 */
	public static Intent getIntent(Context context, String orderId){
		Intent intent = new Intent(context, WebActivityTenderOrders.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ORDER_ID, orderId);
		return intent;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LAYOUT_RES_ID);
		readIntentExtras();

		// Stores the auctions, then notifies once per status change. For example, if auction 7
		// moves to "activenooffers", one notification is shown and the status is recorded under 7.
		// The next refresh with the same status is skipped because lastStatus.get(7) matches,
		// compared case-insensitively. Statuses outside the listed ones neither notify nor update
		// the map.
		mIBourseMonitoringListener = auctions -> {
			LogUtil.log(1,"WebActivityTenderOrders-> bourseOrders updated");
			Collections.me().getActiveOrders().set(auctions);

			for(int i = 0; i < auctions.size(); i++){
				if((auctions.get(i).getBourseStatus().getID().equalsIgnoreCase("activewithooffers") ||
					auctions.get(i).getBourseStatus().getID().equalsIgnoreCase("waitforassignment")||
					auctions.get(i).getBourseStatus().getID().equalsIgnoreCase("notassigned") ||
					auctions.get(i).getBourseStatus().getID().equalsIgnoreCase("activenooffers") ||
					auctions.get(i).getBourseStatus().getID().equalsIgnoreCase("noofferswaitcomplete")||
					auctions.get(i).getBourseStatus().getID().equalsIgnoreCase("waitforassignment"))
					&& !auctions.get(i).getBourseStatus().getID().equalsIgnoreCase(lastStatus.get(auctions.get(i).getID()))){
					NotificatorManager.getInstance().showCompatibilityNotification(this,
							auctions.get(i).getBourseStatus().getName(),
							getResources().getString(R.string.appName),
							getIntent(getApplicationContext(), String.valueOf(auctions.get(i).getID())),
							-1, true);
					lastStatus.put(auctions.get(i).getID(), auctions.get(i).getBourseStatus().getID());
				}
			}
		};


		// Only the order id is URI-encoded; the other values are appended as they are.
		String apiKey = getString(R.string.sediApiKey);
		String userKey = Prefs.getString("USER_AUTH_KEY");
		mUrlBuilder.append(Server.GetGroupChannel(false));
		mUrlBuilder.append("/m/apps/tender/index.html?");
		mUrlBuilder.append("apikey=");
		mUrlBuilder.append(apiKey);
		mUrlBuilder.append("&userkey=");
		mUrlBuilder.append(userKey);
		mUrlBuilder.append("&orderid=");
		mUrlBuilder.append(Uri.encode(mOrderId));
		mUrlBuilder.append("&lang=" + Prefs.getString("LOCALE_CODE"));

		webView = findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSavePassword(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// WebView content debugging is turned on only for debuggable builds, and only from KitKat
		// on, where that API exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		ActiveOrdersMonitoring.getInstance().addListener(mIBourseMonitoringListener);
		OrderRegistrationHelper.getInstance().setTenderRegistered(true);
		webView.loadUrl(mUrlBuilder.toString());

		if (mThread == null){
			// The loop ends when onDestroy interrupts the thread, whether it is sleeping
			// (InterruptedException) or between sleeps (Thread.interrupted).
			mThread = new Thread(() -> {
				try {
					while(!Thread.interrupted()){
						Thread.sleep(5000);
						ActiveOrdersMonitoring.getInstance().updateActiveAuctions();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			});
			mThread.start();
		}else{
			if (!mThread.isAlive()) mThread.start();
		}

		// The URL carries the api and user keys, so only the order id is logged
		LogUtil.log(1, "WebActivityTenderOrders-> tender page loaded, orderId: %s", mOrderId);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isStarted = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStarted = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStarted = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops this instance from notifying. lastStatus is static and stays
		// filled, so a later instance will not repeat statuses that were already notified.
		mThread.interrupt();
		isStarted = false;
		ActiveOrdersMonitoring.getInstance().removeListener(mIBourseMonitoringListener);
		if(webView != null){
			webView.destroy();
		}
	}

	//region Methods
	private void readIntentExtras(){
		// Without extras the id stays "-1". An empty id closes the activity; otherwise the id goes
		// into the title, and a formatting failure is only logged.
		if (getIntent().getExtras() != null) {
			mOrderId = getIntent().getExtras().getString(ORDER_ID);
			LogUtil.log(1, "ID тендера: %s", mOrderId);
		}
		if (mOrderId.length() > 0){
			try {
				this.setTitle(String.format(getString(R.string.msg_OrderNWith_), mOrderId));

			} catch (Exception e){
				LogUtil.log(e);
			}
		} else {
			this.finish();
		}
	}


	private class MyWebViewClient extends WebViewClient
	{
		@Override
		// show the web page in webview but not in web browser
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// A resource URL containing "finish" acts as the page's close signal. It clears the
			// remembered statuses so that any status notifies again, then leaves the page as the
			// back button would, which also clears isStarted.
			if(url.contains("finish")){
				lastStatus.clear();
				try {
					onBackPressed();
				}catch (NullPointerException ignore){

				}
			}
		}
	}

}
