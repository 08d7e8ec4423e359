package com.jallazo.lagurohanikristen;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Text toasts keep a view, as Android gives them for the app's target SDK 27 (Robolectric's own
 * toasts have none, and the songs screen reads it).
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

  @Implementation
  protected static Toast makeText(Context context, CharSequence text, int duration) {
    Toast toast = ShadowToast.makeText(context, text, duration);
    toast.setView(new View(context));
    return toast;
  }
}
