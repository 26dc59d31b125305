/*
 * Supplies the profile pager's pages. Position 0 is the profile fragment and position 1 the cards
 * fragment. The count is fixed at construction to the number of tabs, so position 1 is only
 * requested when a cards tab exists. Both fragments are cached in fields, so repeated requests
 * return the same instances.
 */
package ru.meltavan.customerclient.activitys.user_profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.meltavan.customerclient.NewDataSharing.Collections.Collections;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.classes.App;
import ru.meltavan.customerclient.fragments.CardsFragment;
import ru.meltavan.customerclient.fragments.ProfileFragment;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    private ProfileFragment mProfileFragment;
    private CardsFragment mCards; 
    
    public ProfilePagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                if(mProfileFragment == null){
                    mProfileFragment = ProfileFragment.getInstance();
                }
                return mProfileFragment;
            case 1:
        		// When a logged-in user's cards page is requested, the payment card collection is
        		// asked to update through MainActivity.Instance before the fragment is returned.
        		if (App.isAuth) {
            		Collections.me().getPaymentCards().update(MainActivity.Instance, false, null);
            	}
                if(mCards == null) {
                    mCards = new CardsFragment();
                }
                return mCards;
            default:
                // Out-of-range positions fall back to ProfileFragment.getInstance() without
                // caching it here.
                return ProfileFragment.getInstance();
        }

    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
