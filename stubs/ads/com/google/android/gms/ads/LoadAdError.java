// Stand-in for Google Mobile Ads' load error (an ad service, not rebuilt here): the stand-in never has an ad.
package com.google.android.gms.ads;

public class LoadAdError {
}
