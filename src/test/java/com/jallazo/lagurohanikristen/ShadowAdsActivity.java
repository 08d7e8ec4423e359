package com.jallazo.lagurohanikristen;

import com.jallazo.lagurohanikristen.c.AdsActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the tests begin behind the package check, which closes the app built here. */
@Implements(AdsActivity.class)
public class ShadowAdsActivity extends ShadowActivity {

  /**
   * A no-op in place of the package check, for every activity extending AdsActivity.
   */
  @Implementation
  protected void verifyPackage() {
  }
}
