/*
 * Displays the user's loyalty card. onCreate sets up the toolbar, registers the activity with
 * AppPermissionHelper and starts GetLoyaltyTask. The task shows a progress dialog, fetches JSON
 * with OkHttp from the URL built by getLoyaltyUrl, and parses it into LoyaltyInfo with Gson. That
 * URL is made from the device key, the stored phone, the current location and an optional auth
 * key. On success the text views show head, code and body, and Glide loads the QR and barcode
 * images. A null result shows an alert offering to repeat the request or close the screen.
 */
package ru.meltavan.customerclient.activitys.loyalty_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.DeviceInfo;
import ru.meltavan.customerclient.classes.GeoLocation.LocationService;
import ru.meltavan.customerclient.classes.Helpers.AppPermissionHelper;
import ru.meltavan.customerclient.classes.LoyaltyInfo;
import ru.meltavan.customerclient.common.AsyncAction.ProgressDialogHelper;
import ru.meltavan.customerclient.common.LatLong;
import ru.meltavan.customerclient.common.LogUtil;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;

public class LoyaltyActivity extends AppCompatActivity {

    //region ==================== ATTRIBUTES ====================

    public static final int LAYOUT_RES_ID = R.layout.activity_loyalty;

    //endregion ATTRIBUTES

    //region ====================   INIT   ====================

    public static Intent getIntent(Context context) {
        return new Intent(context, LoyaltyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_RES_ID);
        updateToolbarTitle();
        // Stored in a static field of AppPermissionHelper, so the helper refers to the most
        // recently created LoyaltyActivity.
        AppPermissionHelper.activity = this;
        requestData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any result for fine or coarse location turns the location prompt off, whether granted or
        // denied; grantResults are not inspected.
        for (int i = 0; i < permissions.length; i++){
            if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))
                BaseActivity.setShowLocationPermissions(false);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //endregion INIT

    //region ====================   FUNCTIONS   ====================

    private void updateToolbarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.loyalty);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home button is handled in onOptionsItemSelected, which finishes the screen.
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void requestData() {
        new GetLoyaltyTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super still runs first, but for the home item its result is replaced by true after
        // finish().
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return result;
    }

    private String getLoyaltyUrl() {
        // Stays empty when neither App.isTaxphone nor App.isGoodstyle is set. isTaxphone is
        // checked first, so it wins when both are set.
        String GetDataUrl = "";
        // Latitude and longitude are appended with Java's default double-to-string form, without
        // encoding.
        LatLong latLong = LocationService.me().getLocation();
        String mob = Prefs.getString("USER_PHONE");
        DeviceInfo deviceInfo = new DeviceInfo(this);
        String authKey = Prefs.getString("USER_AUTH_KEY");
        if (App.isTaxphone) {
            // With an empty stored auth key the kod parameter is left out. Otherwise the key is
            // appended as is, without passing through encode.
            if ("".equals(authKey))
               GetDataUrl = "https://loyalty-one.example/?win=" + encode(deviceInfo.DeviceKey) + "&com=api.loyalty.get.data&mob=" + encode(mob) + "&lat=" + latLong.Latitude + "&lon="
                        + latLong.Longitude;
            else
               GetDataUrl = "https://loyalty-one.example/?win=" + encode(deviceInfo.DeviceKey) + "&com=api.loyalty.get.data&mob=" + encode(mob) + "&lat=" + latLong.Latitude + "&lon="
                        + latLong.Longitude + "&kod=" + authKey;
        }
        else if (App.isGoodstyle) {
            if ("".equals(authKey))
                GetDataUrl = "https://loyalty-two.example/?win=" + encode(deviceInfo.DeviceKey) + "&com=api.loyalty.get.data&mob=" + encode(mob) + "&lat=" + latLong.Latitude + "&lon="
                        + latLong.Longitude;
            else
                GetDataUrl = "https://loyalty-two.example/?win=" + encode(deviceInfo.DeviceKey) + "&com=api.loyalty.get.data&mob=" + encode(mob) + "&lat=" + latLong.Latitude + "&lon="
                        + latLong.Longitude + "&kod=" + authKey;
        }

        return GetDataUrl;
    }

    /**
     * Applies UTF-8 form encoding, so a space becomes "+" and "+" becomes "%2B". Example: "+7 900"
     * becomes "%2B7+900". If the encoding is rejected, the input is returned unchanged; Java
     * always supports UTF-8.
     */
    private String encode(final String value) {

        String encoded = value;

        try {
            encoded = URLEncoder.encode(value, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // the value is returned unencoded
        }


        return encoded;
    }

    private void requestImagesData(LoyaltyInfo loyaltyInfo) {
        // This view id comes from the ru.meltavan.customer.povolzhje R class, unlike the other
        // views here.
        ImageView ivQrCode = findViewById(ru.meltavan.customer.povolzhje.R.id.iv_qrcode);
        ImageView ivBarCode = findViewById(R.id.iv_barcode);
        // With disk caching turned off, the QR and barcode images are fetched again on each load
        // instead of being reused from disk.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(this).asBitmap().load(loyaltyInfo.getUrlq()).apply(requestOptions).into(ivQrCode);
        Glide.with(this).asBitmap().load(loyaltyInfo.getUrlb()).apply(requestOptions).into(ivBarCode);
    }

    private void updateStringInfo(LoyaltyInfo loyaltyInfo) {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(loyaltyInfo.getHead());
        TextView tvCode = findViewById(R.id.tv_code);
        tvCode.setText(loyaltyInfo.getCode());
        TextView tvBody = findViewById(R.id.tv_body);
        tvBody.setText(loyaltyInfo.getBody());
    }

    private void showErrorAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.loyalty_program_unavaible)
                .setPositiveButton(R.string.repeat, (dialog, which) -> requestData() )
                .setNegativeButton(R.string.exit, (dialog, which) -> finish() )
                .create();
        alertDialog.show();
    }

    //endregion FUNCTIONS

    //region ====================   ASYNCTASK   ====================

    @SuppressLint("StaticFieldLeak")
    class GetLoyaltyTask extends AsyncTask<Void, Void, LoyaltyInfo> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.show(LoyaltyActivity.this, R.string.msg_WaitingServerResponceLoyalty);
        }

        @Override
        protected LoyaltyInfo doInBackground(Void... params) {
            // Stays null on a non-successful HTTP status or an IOException, and onPostExecute
            // treats null as failure. Gson also returns null for an empty body.
            LoyaltyInfo loyaltyInfo = null;
            // A new client is built for each request.
            OkHttpClient client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(getLoyaltyUrl()).build();
            // try-with-resources closes the response and its body even when parsing fails.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                if (response.isSuccessful()) {
                    loyaltyInfo = new Gson().fromJson(response.body().string(), LoyaltyInfo.class);
                }
            } catch (IOException e) {
                LogUtil.log(e);
            }

            return loyaltyInfo;
        }

        @Override
        protected void onPostExecute(LoyaltyInfo loyaltyInfo) {
            super.onPostExecute(loyaltyInfo);
            // A screen closed or recreated while the request ran has no window for its dialogs.
            if (isFinishing() || isDestroyed()) return;
            // Dismissed before the result is handled, so the error dialog does not open on top of
            // the progress dialog.
            progressDialog.dismiss();
            if (loyaltyInfo != null) {
                updateStringInfo(loyaltyInfo);
                requestImagesData(loyaltyInfo);
            } else {
                showErrorAlertDialog();
            }
        }
    }

    //endregion ASYNCTASK

}
