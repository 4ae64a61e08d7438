// Stand-in for the Google Mobile Ads SDK, used because the ads service is not available here.
// Written from this app's calls only; it never touches the network.
package com.google.android.gms.ads.initialization;

/** Passed to OnInitializationCompleteListener; the app reads nothing from it. */
public interface InitializationStatus {
}
