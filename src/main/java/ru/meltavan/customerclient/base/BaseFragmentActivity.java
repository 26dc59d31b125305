/*
 * Hosts a single fragment in one container of a shared layout: subclasses supply the first
 * fragment through getFragment, and replaceFragment swaps it later, optionally keeping the old one
 * on the back stack.
 */
package ru.meltavan.customerclient.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.meltavan.customer.R;

public abstract class BaseFragmentActivity extends AppCompatActivity {

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_activity);
		mFragmentManager = getSupportFragmentManager();
		Fragment fragment = mFragmentManager.findFragmentById(R.id.single_fragment);

		// After recreation the manager already restores the fragment, so getFragment runs only
		// when the container is empty, which avoids adding a duplicate.
		if (fragment == null) {
			fragment = getFragment();
			mFragmentManager.beginTransaction()
					.add(R.id.single_fragment, fragment)
					.commit();
		}
	}

	/**
	 * Метод используется для замены Фрагментов
	 * @param fragment
	 * @param addToBackStack
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack){
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.single_fragment, fragment);
		if (addToBackStack) {
			// Pressing Back pops this entry, restoring the replaced fragment.
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commit();
	}

	public abstract Fragment getFragment();

}
