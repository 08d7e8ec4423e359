// Stand-in for the ad-consent dialog library: the consent state handed to the app.
package com.d.a;

public class c {

    private final b answer;

    c(b answer) {
        this.answer = answer;
    }

    /** The user's answer. */
    public b a() {
        return answer;
    }
}
