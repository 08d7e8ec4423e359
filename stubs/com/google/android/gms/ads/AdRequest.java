// Stand-in for AdMob's AdRequest, under the shortened names that the app calls: a request keeps
// the network extras (npa=1 asks for non-personalised ads). No ad server is called: a unit id
// loads when it names a publisher and a unit separated by '/'.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Only a unit id with a slash inside loads here; AdMob asks its ad server.
     */
    boolean loads(String unitId) {
        int slash = unitId == null ? -1 : unitId.indexOf('/');
        return slash > 0 && slash < unitId.length() - 1;
    }

    String describe(String unitId) {
        return unitId + " npa=" + extras.getString("npa", "0");
    }

    public static class Builder {

        private final Bundle extras = new Bundle();

        /** Adds the extras of a network adapter. */
        public Builder a(Class<?> adapter, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest(extras);
        }
    }
}
