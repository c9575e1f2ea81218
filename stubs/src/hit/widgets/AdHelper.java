// Replacement for hit.widgets.AdHelper of the maker's library hit.*, which is not served. It works
// against the ad stand-ins in stubs/, so no ad ever loads.
package hit.widgets;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    public static AdRequest genAdRequest() {
        return new AdRequest();
    }

    public static void loadAdBanner(AdView adView) {
        if (adView != null) {
            adView.loadAd(genAdRequest());
        }
    }
}
