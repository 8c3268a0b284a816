// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides; the stand-in ad
// never shows, so they are not called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
