// Stand-in for the ad-consent dialog library: what the consent check hands to the app when the
// user must be asked.
package com.d.a.a;

public class a_2 {

    private final String reason;

    public a_2(String reason) {
        this.reason = reason;
    }

    /** Why the user is asked, shown in the dialog. */
    public String a() {
        return reason;
    }
}
