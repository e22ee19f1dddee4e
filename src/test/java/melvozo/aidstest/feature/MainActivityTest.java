/*
 * Drives MainActivity under Robolectric through its intro, the sixteen-question quiz, the results,
 * the interstitial ads, the invite path and the instant-app install path, checking view
 * visibility, text, progress and started intents. The helpers build or recreate the activity and
 * idle the main looper after a click, so work the activity or the ad posts has run before the
 * asserts. Reflection reads the activity's private interstitial and sets the platform's private
 * instant flag. registerInviteHandler and markInstant change the shared package manager, so they
 * must run before the launch they should affect.
 */
package melvozo.aidstest.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Must match the filter that registerInviteHandler adds and the action asserted on the started
   * invite intent.
   */
  private static final String INVITE_ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  /**
   * setup() takes the activity through create, start and resume so its views exist; calling it
   * again in one test replaces both fields with a fresh activity.
   */
  private void launch() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  /**
   * recreate() destroys and rebuilds the activity as a configuration change does, so quiz state
   * survives only through saved state; the field must be reassigned because the old instance is
   * destroyed.
   */
  private void rotate() {
    activity = controller.recreate().get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Idling runs anything posted during the click, such as the interstitial's onAdClosed, before
   * the caller asserts.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * findViewById returns null for an id absent from the current layout, so this throws a
   * NullPointerException rather than reporting GONE.
   */
  private int visibility(int id) {
    return activity.findViewById(id).getVisibility();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Starts the test and answers yes to the first yesCount questions, no to the rest. */
  private void answerAll(int yesCount) {
    click(R.id.start_button);
    for (int i = 0; i < MainActivity.QUESTIONS_COUNT; i++) {
      click(i < yesCount ? R.id.yes_button : R.id.no_button);
    }
  }

  /**
   * Reads the private field by name, so renaming it in MainActivity breaks this helper; loadAd
   * sets the flag and show clears it.
   */
  private boolean adLoaded() throws Exception {
    java.lang.reflect.Field field = MainActivity.class.getDeclaredField("interstitialAd");
    field.setAccessible(true);
    return ((InterstitialAd) field.get(activity)).isLoaded();
  }

  /**
   * The DEFAULT category is required for an implicit startActivity to resolve, and the tests
   * expect the invite controls only when this action resolves; it affects activities launched
   * afterwards.
   */
  private static void registerInviteHandler() {
    ComponentName handler = new ComponentName("com.google.android.gms", "InviteActivity");
    IntentFilter filter = new IntentFilter(INVITE_ACTION);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    ShadowPackageManager packageManager =
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    packageManager.addActivityIfNotPresent(handler);
    packageManager.addIntentFilterForActivity(handler, filter);
  }

  /**
   * Both the field and the constant are read by reflection; OR-ing keeps the other private flag
   * bits, and the test relies on the package manager's isInstantApp, which
   * InstantApps.isInstantApp calls, reading this bit.
   */
  private static void markInstant() throws Exception {
    ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
        .applicationInfo;
    java.lang.reflect.Field flags = ApplicationInfo.class.getDeclaredField("privateFlags");
    int instant = ApplicationInfo.class.getDeclaredField("PRIVATE_FLAG_INSTANT").getInt(null);
    flags.setAccessible(true);
    flags.setInt(info, flags.getInt(info) | instant);
  }

  /**
   * Matches what InstantApps.showInstallPrompt builds: the store details URI with this package and
   * the referrer, which contains nothing Uri.encode would change.
   */
  private void assertInstallPrompt(IntentForResult prompt) {
    assertEquals(7, prompt.requestCode);
    assertEquals(Intent.ACTION_VIEW, prompt.intent.getAction());
    assertEquals("market://details?id=melvozo.aidstest.feature&referrer=InstallApiActivity",
        prompt.intent.getDataString());
  }

  @Test
  public void launchShowsIntro() {
    launch();
    assertEquals(View.VISIBLE, visibility(R.id.start_button));
    assertEquals(View.GONE, visibility(R.id.get_results_button));
    assertEquals(View.GONE, visibility(R.id.yes_no_buttons_layout));
    assertEquals(View.GONE, visibility(R.id.invite_layout));
    assertEquals(View.INVISIBLE, visibility(R.id.progress_layout));
    assertTrue(activity.getSupportActionBar().isShowing());
    // Progress is counted in hundredths of a percent: question 1 of 16 gives 10000 / 16 = 625.
    assertEquals("1 / 16", text(R.id.questions_count));
    assertEquals(625, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
  }

  @Test
  public void startShowsFirstQuestionWithBoldTopic() {
    launch();
    click(R.id.start_button);
    assertEquals(View.VISIBLE, visibility(R.id.yes_no_buttons_layout));
    assertEquals(View.VISIBLE, visibility(R.id.progress_layout));
    assertEquals(View.GONE, visibility(R.id.start_button));
    assertFalse(activity.getSupportActionBar().isShowing());

    String first = activity.getResources().getStringArray(R.array.questions)[0];
    Spanned question = (Spanned) ((TextView) activity.findViewById(R.id.question)).getText();
    assertEquals(first, question.toString());
    StyleSpan[] spans = question.getSpans(0, question.length(), StyleSpan.class);
    assertEquals(1, spans.length);
    assertEquals(Typeface.BOLD, spans[0].getStyle());
    assertEquals(0, question.getSpanStart(spans[0]));
    // The bold span runs from the start up to and including the first '!', hence the exclusive end
    // indexOf('!') + 1.
    assertEquals(first.indexOf('!') + 1, question.getSpanEnd(spans[0]));
  }

  @Test
  public void answersMoveOnAndTheLastOpensResults() {
    launch();
    click(R.id.start_button);
    ProgressBar progressBar = activity.findViewById(R.id.progress_bar);
    click(R.id.yes_button);
    assertEquals("2 / 16", text(R.id.questions_count));
    // Each answer adds 625, so the second question shows 1250 and the third 1875.
    assertEquals(1250, progressBar.getProgress());
    click(R.id.no_button);
    assertEquals("3 / 16", text(R.id.questions_count));
    assertEquals(1875, progressBar.getProgress());

    rotate();
    progressBar = activity.findViewById(R.id.progress_bar);
    assertEquals("3 / 16", text(R.id.questions_count));
    assertEquals(1875, progressBar.getProgress());
    // The pager index is zero-based, so item 2 is the third question, restored after recreation.
    assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    assertEquals(View.VISIBLE, visibility(R.id.yes_no_buttons_layout));
    // Starting from the third question, thirteen no answers reach question 16, which still shows
    // the answer buttons.
    for (int i = 2; i < MainActivity.QUESTIONS_COUNT - 1; i++) {
      click(R.id.no_button);
    }
    assertEquals("16 / 16", text(R.id.questions_count));
    assertEquals(10000, progressBar.getProgress());
    assertEquals(View.VISIBLE, visibility(R.id.yes_no_buttons_layout));

    // This yes plus the first one make two, which the results later show as 10%.
    click(R.id.yes_button);
    assertEquals(View.VISIBLE, visibility(R.id.get_results_button));
    assertEquals(View.GONE, visibility(R.id.yes_no_buttons_layout));
    assertEquals(View.GONE, visibility(R.id.progress_layout));
    assertEquals(View.GONE, visibility(R.id.invite_layout));
    assertEquals(View.GONE, visibility(R.id.results_layout));
    assertEquals(2, activity.getYesCount());

    rotate();
    assertEquals(View.VISIBLE, visibility(R.id.get_results_button));
    click(R.id.get_results_button);
    assertEquals("10%", text(R.id.result_percent));
  }

  @Test
  public void resultsFollowTheYesCountAtEachBandEdge() {
    // Each row holds a yes count, the expected percent text, the level string, the description
    // string and the percent colour.
    Object[][] bands = {
        {2, "10%", R.string.low_risk, R.string.low_description, Color.GREEN},
        {3, "18%", R.string.acceptable_risk, R.string.acceptable_description, Color.YELLOW},
        {6, "36%", R.string.medium_risk, R.string.medium_description, Color.YELLOW},
        {7, "42%", R.string.high_risk, R.string.high_description, Color.YELLOW},
        {11, "66%", R.string.very_high_risk, R.string.very_high_description, Color.YELLOW},
    };
    for (Object[] band : bands) {
      // A fresh launch per row keeps the yes count of one row from carrying into the next.
      launch();
      answerAll((Integer) band[0]);
      click(R.id.get_results_button);
      assertEquals(View.VISIBLE, visibility(R.id.results_layout));
      assertEquals(band[1], text(R.id.result_percent));
      // The level text is the level_risk prefix, one space and the band's level name.
      assertEquals(activity.getString(R.string.level_risk) + " "
          + activity.getString((Integer) band[2]), text(R.id.level_risk));
      assertEquals(activity.getString((Integer) band[3]), text(R.id.description));
      assertEquals(band[4],
          ((TextView) activity.findViewById(R.id.result_percent)).getCurrentTextColor());
      assertEquals(View.GONE, visibility(R.id.invite_layout));
      assertEquals(View.GONE, visibility(R.id.get_results_button));
    }
  }

  @Test
  public void interstitialsShowDuringQuizAndBeforeResults() throws Exception {
    launch();
    click(R.id.start_button);
    boolean[] loadedAt = new boolean[MainActivity.QUESTIONS_COUNT];
    for (int i = 1; i < MainActivity.QUESTIONS_COUNT; i++) {
      click(R.id.no_button);
      // Index i is sampled after i answers, so it reflects the ad state while question i + 1 is
      // shown.
      loadedAt[i] = adLoaded();
    }
    // Loaded at the 2nd, 6th, 10th and 14th questions, used up at the 5th, 9th and 13th.
    for (int i = 1; i < MainActivity.QUESTIONS_COUNT; i++) {
      assertEquals("question " + (i + 1), i % 4 != 0, loadedAt[i]);
    }

    // The sixteenth answer reveals the get-results button.
    click(R.id.no_button);
    // No idle here on purpose: show() only posts the close callback, so the results stay hidden
    // and the ad stays used up until the looper runs.
    activity.findViewById(R.id.get_results_button).performClick();
    assertEquals(View.GONE, visibility(R.id.results_layout));
    assertFalse(adLoaded());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, visibility(R.id.results_layout));
    assertEquals(View.GONE, visibility(R.id.invite_layout));
    // After the close callback the results appear and a new ad is loaded, true at once because
    // loadAd fills immediately.
    assertTrue(adLoaded());
  }

  @Test
  public void inviteStartsTheInviteIntentOnlyWithAHandler() {
    launch();
    assertEquals(View.GONE, visibility(R.id.invite_layout));
    assertEquals(View.GONE, visibility(R.id.fab));

    // With no activity resolving the invite action, the invite layout stays hidden even on the
    // results screen.
    answerAll(0);
    click(R.id.get_results_button);
    assertEquals(View.GONE, visibility(R.id.invite_layout));

    registerInviteHandler();
    launch();
    assertEquals(View.GONE, visibility(R.id.fab));
    answerAll(0);
    click(R.id.get_results_button);
    assertEquals(View.VISIBLE, visibility(R.id.invite_layout));
    click(R.id.invite_button);
    IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(INVITE_ACTION, invite.intent.getAction());
    // The invite is started for a result with request code 0, while the install prompt uses 7.
    assertEquals(0, invite.requestCode);
  }

  @Test
  public void instantAppOffersInstallation() throws Exception {
    markInstant();
    launch();
    // On an instant app the invite controls become install controls, shown from launch even with
    // no invite handler.
    assertEquals(activity.getString(R.string.install), text(R.id.invite_button));
    assertEquals(activity.getString(R.string.install_for_retesting), text(R.id.invite));
    assertEquals(View.GONE, visibility(R.id.fab));
    click(R.id.invite_button);
    assertInstallPrompt(shadowOf(activity).getNextStartedActivityForResult());

    registerInviteHandler();
    launch();
    // The floating button appears only when the app is instant and an invite handler resolves, and
    // both buttons open the same install prompt.
    assertEquals(View.VISIBLE, visibility(R.id.fab));
    click(R.id.fab);
    assertInstallPrompt(shadowOf(activity).getNextStartedActivityForResult());
  }

  @Test
  public void backReturnsToIntroAndRestarts() {
    launch();
    click(R.id.start_button);
    click(R.id.yes_button);
    click(R.id.yes_button);
    // Back during the quiz returns to the intro and resets the yes count.
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, visibility(R.id.start_button));
    assertEquals(View.GONE, visibility(R.id.yes_no_buttons_layout));
    assertEquals(0, activity.getYesCount());

    answerAll(3);
    // Back from the results screen also returns to the intro, hiding the get-results button.
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, visibility(R.id.start_button));
    assertEquals(View.GONE, visibility(R.id.get_results_button));
    click(R.id.start_button);
    assertEquals("1 / 16", text(R.id.questions_count));
    assertEquals(0, activity.getYesCount());

    // The first back leaves question 1 for the intro; only a back pressed on the intro finishes
    // the activity.
    activity.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
