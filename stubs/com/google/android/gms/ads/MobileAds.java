package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK, which no registry serves. There is no ad server, so there is nothing
 * to initialize.
 */
public class MobileAds {

  public static void initialize(Context context, String applicationCode) {
  }
}
