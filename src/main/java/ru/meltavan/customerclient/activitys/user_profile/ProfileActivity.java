/*
 * Hosts the profile screen. onCreate sets the layout, styles the action bar, and hands the tab
 * strip and pager to ProfileTabManager, which builds the tabs and pages. Each onResume resets the
 * static directory to an external storage location. If App.isAuth is false it shows the
 * registration dialog; otherwise it registers this activity with AppPermissionHelper.
 */
package ru.meltavan.customerclient.activitys.user_profile;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.base.BaseActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.classes.Helpers.AppPermissionHelper;

public class ProfileActivity extends BaseActivity {

    private static ProfileActivity instance;

    public static ProfileActivity getInstance() {
        if (instance == null) {
            instance = new ProfileActivity();
        }
        return instance;
    }

    static public File directory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        updateTitle(R.string.profile, R.drawable.ic_account_card_details);
        // Only acts when a support action bar exists; updateTitle above has already set its
        // elevation to zero.
        trySetElevation(0);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.pager);
        // All setup happens inside the manager's constructor, so the instance is not kept; the
        // base context is only used to look up tab titles.
        new ProfileTabManager(ProfileActivity.this.getBaseContext(),
                getSupportFragmentManager(), tabLayout, viewPager);
    }

    public File getAppExternalFilesDir(){
        File res = null;
        // On Android 10 (API 29) and later this is the app-specific external files directory,
        // which can be null when storage is unavailable; earlier versions get the root of shared
        // external storage.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
            res = getExternalFilesDir(null);
        } else {
            res = Environment.getExternalStorageDirectory();
        }
        return res;
    }

    @Override
    public void trySetElevation(int elevation) {
        if (
                getSupportActionBar() != null
        ) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first and then still returns the default navigate-up result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void updateTitle(int titleRes, int iconRes) {
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_left);
        ab.setElevation(0);
        ab.setHomeAsUpIndicator(upArrow);
        ab.setTitle(titleRes);
        // Resource ids are positive, so passing 0 skips setting the icon and logo and leaves any
        // previous ones in place.
        if (iconRes > 0) {
            ab.setIcon(iconRes);
            ab.setLogo(iconRes);
        }
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, before the auth check, so the static field is filled even
        // when the registration dialog is shown.
        directory = getAppExternalFilesDir();
        if (!App.isAuth) {
            showRegistrationDialog(this);
        } else {
            AppPermissionHelper.activity = this;
        }
    }

    public static final int LAYOUT = R.layout.actvt_profile;
}
