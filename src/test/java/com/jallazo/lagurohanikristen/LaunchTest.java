/*
 * Starts the app the way Android does and checks that the real package check shuts it down. The
 * activity is the one the package manager names as launcher, and it is created with System.exit
 * trapped. Because this class has no ShadowAdsActivity config, verifyPackage runs unshadowed here.
 */
package com.jallazo.lagurohanikristen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher activity, launched as Android does, runs the package check, which closes
 * the app built under this package.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test
  @SuppressWarnings("unchecked")
  public void launcherActivityClosesTheAppBuiltHere() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Resolves the manifest's launcher activity, so the test follows the manifest rather than a
    // hard-coded class.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
    // trapExit returns -1 when no exit was attempted, so 0 proves that exit(0) was called during
    // create.
    int exitStatus = Screens.trapExit(controller::create);
    // Prints the outcome so a failed run still shows which activity was launched and what it did.
    System.out.println(launch.getComponent().getShortClassName() + ": finishing="
        + controller.get().isFinishing() + ", exit(" + exitStatus + ") attempted");
    assertTrue(controller.get().isFinishing());
    assertEquals(0, exitStatus);
  }
}
