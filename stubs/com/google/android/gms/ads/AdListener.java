package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK, which no registry serves. Hears an interstitial's events.
 */
public abstract class AdListener {

  public void onAdClosed() {
  }
}
