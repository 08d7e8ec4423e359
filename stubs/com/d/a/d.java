// Stand-in for the ad-consent dialog library (ProGuard-shortened names kept): the ad networks
// that a consent setup names.
package com.d.a;

public enum d {
    a("AdMob"),
    p("StartApp"),
    g("Unity Ads");

    final String title;

    d(String title) {
        this.title = title;
    }
}
