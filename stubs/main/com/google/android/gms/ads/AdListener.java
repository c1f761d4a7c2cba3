// Stand-in for Google Mobile Ads, which is not rebuilt here: the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
