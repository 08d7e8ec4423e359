// Stand-in for AdMob's mediation adapter class: the app only names it as the key of the extras
// (such as npa) that it adds to an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
