/*
 * Displays the rush-time layout and has no logic of its own; attachToRoot is false, so the
 * container adds the view itself.
 */
package ru.meltavan.customerclient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.meltavan.customer.R;

public class RushTimeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rush_time, container, false);
    }
}
