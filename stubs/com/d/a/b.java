// Stand-in for the ad-consent dialog library: the user's answer.
package com.d.a;

public enum b {
    PERSONAL_CONSENT,
    NON_PERSONAL_CONSENT_ONLY
}
