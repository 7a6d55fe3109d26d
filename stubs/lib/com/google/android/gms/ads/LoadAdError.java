// Stand-in for Google Mobile Ads' LoadAdError: the error a failed load hands to its callback. The app only
// receives it and reads nothing from it, so it carries no details.
package com.google.android.gms.ads;

public class LoadAdError {
}
