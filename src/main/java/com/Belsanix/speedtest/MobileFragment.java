/*
 * Fills the network panel for the mobile tab. The shared networkView inflates a layout whose root
 * is one TextView and writes that network's ConnectivityManager info into it. WifiFragment calls
 * the same helper with TYPE_WIFI, so both tabs share the layout and the text format.
 */
package com.Belsanix.speedtest;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the mobile network's type, state and extra info.
 */
public class MobileFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return networkView(inflater, container, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * The panel's one TextView, describing the network of the given type as NetworkInfo gives it.
     */
    static View networkView(LayoutInflater inflater, ViewGroup container, int networkType) {
        // The cast requires fragment_network's root to be a TextView. attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_network, container, false);
        ConnectivityManager connManager =
                (ConnectivityManager) inflater.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(networkType);
        // getNetworkInfo returns null when the device has no network of that type. The layout's
        // own text is then left in place.
        if (info != null) {
            // The state is the second of the three lines, for example CONNECTED. A null extra info
            // is appended as the text null.
            view.setText(info.getTypeName() + "\n" + info.getState() + "\n" + info.getExtraInfo());
        }
        return view;
    }
}
