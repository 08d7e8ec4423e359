// Stand-in for the ad-consent dialog library: a consent setup naming the ad networks. Its options
// belong to the real dialog; the stand-in's dialog does not use them.
package com.d.a;

import java.util.Arrays;
import java.util.List;

public class i {

    final List<d> networks;

    public i(d... networks) {
        this.networks = Arrays.asList(networks);
    }

    public i a(g option) {
        return this;
    }

    public i a(boolean option) {
        return this;
    }
}
