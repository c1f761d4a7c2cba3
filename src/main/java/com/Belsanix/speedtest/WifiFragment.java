/*
 * Shows the Wi-Fi tab's panel through MobileFragment.networkView with TYPE_WIFI, so its layout and
 * its three-line text match the mobile tab's. If there is no Wi-Fi NetworkInfo, the layout's
 * default text stays.
 */
package com.Belsanix.speedtest;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the Wi-Fi network's type, state and extra info.
 */
public class WifiFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MobileFragment.networkView(inflater, container, ConnectivityManager.TYPE_WIFI);
    }
}
