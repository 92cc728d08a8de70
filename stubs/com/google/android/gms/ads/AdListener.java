// Stand-in for the ads service's listener: the ads SDK is not served here and ads are not rebuilt,
// so no ad ever loads and nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
