package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the instant-apps library, which no registry serves. It asks the platform whether
 * this is an instant app, and prompts for installation with the store's page for this package.
 */
public class InstantApps {

  public static boolean isInstantApp(Context context) {
    return context.getPackageManager().isInstantApp();
  }

  public static void showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode,
      String referrer) {
    Uri details = Uri.parse("market://details?id=" + activity.getPackageName() + "&referrer="
        + Uri.encode(referrer));
    Intent intent = new Intent(Intent.ACTION_VIEW, details);
    intent.putExtra(Intent.EXTRA_INTENT, postInstallIntent);
    activity.startActivityForResult(intent, requestCode);
  }
}
