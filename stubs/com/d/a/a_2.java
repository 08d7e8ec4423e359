// Stand-in for the ad-consent dialog library: the check always asks, and the dialog is a plain
// AlertDialog naming the setup's ad networks, whose two buttons answer personalised or
// non-personalised ads.
package com.d.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class a_2 {

    /** What the activity that asks for consent is told. */
    public interface b {
        /** The user must be asked. */
        void a(com.d.a.a.a_2 data);

        /** The user answered. */
        void a(c state, boolean userPrefersAdFree);
    }

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Checks whether consent must be asked: this stand-in keeps no answer, so it always must. */
    public <T extends Activity & b> void a(T activity, i setup) {
        activity.a(new com.d.a.a.a_2("Ads in this app are chosen with your consent."));
    }

    /** Shows the dialog. */
    public <T extends Activity & b> void a(final T activity, i setup, String reason) {
        StringBuilder networks = new StringBuilder();
        for (d network : setup.networks) {
            networks.append(networks.length() == 0 ? "" : ", ").append(network.title);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Ad consent")
                .setMessage(reason + "\nAd networks: " + networks)
                .setCancelable(false)
                .setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.a(new c(com.d.a.b.PERSONAL_CONSENT), false);
                    }
                })
                .setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.a(new c(com.d.a.b.NON_PERSONAL_CONSENT_ONLY), false);
                    }
                })
                .show();
    }
}
