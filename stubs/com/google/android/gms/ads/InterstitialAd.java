package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's full-screen ad, which no registry serves. There is no ad server, so a
 * load fills at once. show() uses the ad up and reports its close to the listener later on the
 * main looper, as when a person dismisses it.
 */
public class InterstitialAd {

  private AdListener adListener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest adRequest) {
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    if (loaded) {
      loaded = false;
      if (adListener != null) {
        new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
      }
    }
  }
}
