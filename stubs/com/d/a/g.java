// Stand-in for the ad-consent dialog library: an option of a consent setup, which the stand-in
// dialog does not use.
package com.d.a;

public enum g {
    e
}
