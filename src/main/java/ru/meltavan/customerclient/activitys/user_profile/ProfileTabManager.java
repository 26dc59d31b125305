/*
 * Builds the profile tabs and binds them to the pager, all from the constructor through update().
 * The profile tab is always first. The cards tab is added only when the group settings allow cash
 * orders by card, so there are one or two tabs. The adapter's page count mirrors that number, and
 * two listeners keep the selected tab and the visible page in sync in both directions.
 */
package ru.meltavan.customerclient.activitys.user_profile;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;

public class ProfileTabManager {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private Context mContext;

    public ProfileTabManager(Context context, FragmentManager fragmentManager, TabLayout tabLayout, ViewPager viewPager){
        this.mTabLayout = tabLayout;
        this.mViewPager = viewPager;
        this.mFragmentManager = fragmentManager;
        this.mContext = context;
        update();
    }

    private void update() {
        // Created up front but attached only when the group setting allows it; otherwise it is
        // discarded.
        TabLayout.Tab tabCards = mTabLayout.newTab().setText(mContext.getString(R.string.my_card));
        mTabLayout.addTab(mTabLayout.newTab().setText(mContext.getString(R.string.profile)));
        if (Collections.me().getGroupSettings().isAllowCashOrderByCard()) {
        	mTabLayout.addTab(tabCards);
        }
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(mFragmentManager, mTabLayout.getTabCount());
        // A limit equal to the tab count (1 or 2) keeps every page alive, so switching tabs does
        // not rebuild the fragments.
        mViewPager.setOffscreenPageLimit(mTabLayout.getTabCount());
        mViewPager.setAdapter(adapter);
        // Page swipes move the tab indicator, and tab taps below move the pager.
        mViewPager.addOnPageChangeListener(new
                TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
