// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead): no ad network;
// native ad options, holding only the AdChoices placement.
package com.google.android.gms.ads.nativead;

/** Options for loading native ads. */
public final class NativeAdOptions {

    /** Place the AdChoices icon in the top left corner. */
    public static final int ADCHOICES_TOP_LEFT = 0;

    private final int adChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    /** Builds {@link NativeAdOptions}. */
    public static final class Builder {

        private int adChoicesPlacement = ADCHOICES_TOP_LEFT;

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
