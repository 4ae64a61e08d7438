// Stand-in for the Google Mobile Ads SDK, used because the ads service is not available here.
// Written from this app's calls only; it never touches the network.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
