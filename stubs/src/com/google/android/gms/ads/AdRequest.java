// Stand-in for Google's ads SDK, which can't be had here: a request that is never sent.
package com.google.android.gms.ads;

/**
 * Made here with a plain constructor; the SDK builds its requests with AdRequest.Builder.
 */
public class AdRequest {
}
