/*
 * Runs a sixteen-question yes/no quiz in one activity that swaps an intro, a quiz and a results
 * fragment in a single container and owns the shared controls: start, yes/no, get-results and
 * invite buttons, progress bar and counter. Each fragment calls back into the activity when
 * created (startTest, runTest, completeTest) to set which controls show. Answer clicks come in
 * through onClick, advance the quiz fragment's pager and count yes answers, which the results
 * fragment reads through getYesCount. Interstitials are preloaded and shown at set question
 * indices, before results and on back navigation.
 */
package melvozo.aidstest.feature;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.instantapps.InstantApps;

import melvozo.aidstest.feature.fragments.IntroFragment;
import melvozo.aidstest.feature.fragments.QuizFragment;
import melvozo.aidstest.feature.fragments.ResultsFragment;

public class MainActivity extends AppCompatActivity {

  /**
   * Also the fragment tag, so nextQuestion and getResults can find whichever fragment is in the
   * container.
   */
  public static final String STATE_ACTIVE_FRAGMENT = "active_fragment";
  public static final String BACK_STACK_NAME = "back_stack_name";
  private static final String STATE_CURRENT_QUESTION = "current_question";
  private static final String STATE_YES_COUNT = "yes_count";
  private InterstitialAd interstitialAd;
  private AdView adView;
  private ProgressBar progressBar;
  private TextView questionsCount;
  /**
   * Zero-based index of the question on screen, 0 to 15; saved with yesCount across recreation.
   */
  private int currentQuestion;
  public static final int QUESTIONS_COUNT = 16;
  /**
   * Each question adds MAX_PROGRESS / QUESTIONS_COUNT, 625, so index 15 fills the bar to exactly
   * 10000.
   */
  private static final int MAX_PROGRESS = 10000;
  private FloatingActionButton fab;
  private int yesCount;
  private Button inviteButton;
  private TextView invite;
  /**
   * Set only when the interstitial is shown from the get-results button, so closing it reveals the
   * results; ads shown elsewhere leave it false.
   */
  private boolean beforeResultsAd;
  private Intent inviteIntent;
  /**
   * True when initButtons removed the invite area, so getResults does not show it again.
   */
  private boolean inviteHidden;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    adView = findViewById(R.id.adView);
    progressBar = findViewById(R.id.progress_bar);
    questionsCount = findViewById(R.id.questions_count);
    fab = findViewById(R.id.fab);
    inviteButton = findViewById(R.id.invite_button);
    invite = findViewById(R.id.invite);

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        if (beforeResultsAd) {
          beforeResultsAd = false;
          getResults();
          // Preloads the next interstitial for later show points.
          requestNewInterstitial();
        }
      }
    });
    initButtons();

    // Not added to the back stack; back navigation is handled in onBackPressed. After a
    // configuration change the restored fragment stays, with the saved quiz state; the counter
    // text, the bar's progress and the pager's page restore themselves.
    if (savedInstanceState == null) {
      changeFragment(new IntroFragment(), false);
    } else {
      currentQuestion = savedInstanceState.getInt(STATE_CURRENT_QUESTION);
      yesCount = savedInstanceState.getInt(STATE_YES_COUNT);
      // Set here so the bar's restored progress, up to 10000, is not clamped to the default
      // maximum of 100.
      progressBar.setMax(MAX_PROGRESS);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_CURRENT_QUESTION, currentQuestion);
    outState.putInt(STATE_YES_COUNT, yesCount);
  }

  /**
   * Opens the Instant Apps install prompt, passing the intent the installed app is started with
   * afterwards.
   */
  private void installApp() {
    Intent postInstallIntent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://instant-app.example"));
    postInstallIntent.addCategory(Intent.CATEGORY_BROWSABLE);
    postInstallIntent.putExtra("key", "data");
    InstantApps.showInstallPrompt(this, postInstallIntent, 7, "InstallApiActivity");
  }

  private void initButtons() {

    inviteIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.invite_title))
        .setMessage(getString(R.string.invite_message))
        .setDeepLink(Uri.parse(getString(R.string.deep_link)))
        .setCallToActionText(getString(R.string.invitation_cta))
        .build();

    // No activity handles the invite intent: inside an instant app the invite area becomes an
    // install prompt, otherwise it is removed.
    if (getPackageManager().queryIntentActivities(inviteIntent, PackageManager.MATCH_DEFAULT_ONLY)
        .size() == 0) {

      fab.hide();
      if (InstantApps.isInstantApp(this)) {
        inviteButton.setText(getString(R.string.install));
        invite.setText(getString(R.string.install_for_retesting));
      } else {
        inviteHidden = true;
        findViewById(R.id.invite_layout).setVisibility(View.GONE);
      }
    } else {
      // Invites work; inside an instant app the floating button offers installation instead.
      if (InstantApps.isInstantApp(this)) {
        fab.show();
        fab.setOnClickListener(view -> installApp());
      } else {
        fab.hide();
      }
    }
  }

  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }

  /**
   * Replaces the container's fragment under the shared tag; a null fragment is ignored.
   */
  public void changeFragment(Fragment fragment, boolean addToBackStack) {
    if (fragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment, STATE_ACTIVE_FRAGMENT);
      if (addToBackStack) {
        transaction.addToBackStack(BACK_STACK_NAME);
      }
      transaction.commit();
    }
  }

  /**
   * Checks each id in turn; yes counts its answer before advancing, so the final answer is
   * included in the results.
   */
  public void onClick(View view) {
    if (view.getId() == R.id.start_button) {
      changeFragment(new QuizFragment(), false);
    }
    if (view.getId() == R.id.get_results_button) {
      // If an interstitial is ready, results wait until it is closed; otherwise they appear at
      // once.
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
        beforeResultsAd = true;
      } else {
        getResults();

      }
    }
    if (view.getId() == R.id.yes_button) {
      yesCount++;
      nextQuestion();
    }
    if (view.getId() == R.id.no_button) {
      nextQuestion();
    }
    if (view.getId() == R.id.invite_button) {
      // The button's text tells which role initButtons gave it.
      if (inviteButton.getText().equals(getString(R.string.install))) {
        installApp();
      } else {
        inviteFriends();
      }
    }
  }

  public void inviteFriends() {
    startActivityForResult(inviteIntent, 0);
  }

  /**
   * Called by IntroFragment whenever it is created: shows only the start button, sets the bar to
   * its first step, 625 of 10000, zeroes both counters and shows "1 / 16".
   */
  public void startTest() {
    findViewById(R.id.start_button).setVisibility(View.VISIBLE);
    findViewById(R.id.get_results_button).setVisibility(View.GONE);
    findViewById(R.id.invite_layout).setVisibility(View.GONE);
    findViewById(R.id.yes_no_buttons_layout).setVisibility(View.GONE);
    findViewById(R.id.progress_layout).setVisibility(View.INVISIBLE);
    if (getSupportActionBar() != null) {
      getSupportActionBar().show();
    }
    progressBar.setMax(MAX_PROGRESS);
    progressBar.setProgress(MAX_PROGRESS / QUESTIONS_COUNT);
    currentQuestion = 0;
    yesCount = 0;
    String questions = (currentQuestion + 1) + " / " + QUESTIONS_COUNT;
    questionsCount.setText(questions);
  }

  /**
   * From index 14 this moves to 15, shows "16 / 16" and fills the bar; an answer at 15 replaces
   * the quiz with the results fragment. Nothing happens unless a quiz fragment is in the
   * container.
   */
  private void nextQuestion() {
    Fragment f = getSupportFragmentManager().findFragmentByTag(STATE_ACTIVE_FRAGMENT);
    if (f instanceof QuizFragment) {
      QuizFragment fragment = (QuizFragment) f;
      if (currentQuestion + 1 < QUESTIONS_COUNT) {
        currentQuestion = fragment.nextQuestion();
        String questions = (currentQuestion + 1) + " / " + QUESTIONS_COUNT;
        questionsCount.setText(questions);
        progressBar.setProgress(MAX_PROGRESS / QUESTIONS_COUNT * (currentQuestion + 1));

        if (currentQuestion == 9) {
          requestNewInterstitial();
        }

        // Interstitials load at indices 1, 5, 9 and 13 and are shown, if ready, at 4, 8 and 12.
        if (currentQuestion == 1 || currentQuestion == 5 || currentQuestion == 9
            || currentQuestion == 13) {
          requestNewInterstitial();
        }
        if (currentQuestion == 4 || currentQuestion == 8 || currentQuestion == 12) {
          if (interstitialAd.isLoaded()) {
            interstitialAd.show();
          }
        }
      } else {
        changeFragment(new ResultsFragment(), false);
      }
    }
  }

  /**
   * Reveals the results and the invite area, unless initButtons hid it, in place of the
   * get-results button. If the current fragment is not a ResultsFragment, only the buttons change.
   */
  private void getResults() {
    Fragment f = getSupportFragmentManager().findFragmentByTag(STATE_ACTIVE_FRAGMENT);
    if (f instanceof ResultsFragment) {
      ((ResultsFragment) f).getResults();
    }
    if (!inviteHidden) {
      findViewById(R.id.invite_layout).setVisibility(View.VISIBLE);
    }
    findViewById(R.id.get_results_button).setVisibility(View.GONE);
  }

  /**
   * Called by ResultsFragment on creation: leaves only the get-results button, hiding the quiz
   * controls.
   */
  public void completeTest() {
    findViewById(R.id.get_results_button).setVisibility(View.VISIBLE);
    findViewById(R.id.invite_layout).setVisibility(View.GONE);
    findViewById(R.id.yes_no_buttons_layout).setVisibility(View.GONE);
    findViewById(R.id.progress_layout).setVisibility(View.GONE);
  }

  /**
   * Called by QuizFragment on creation: shows answer buttons and progress and hides the action
   * bar.
   */
  public void runTest() {
    findViewById(R.id.start_button).setVisibility(View.GONE);
    findViewById(R.id.invite_layout).setVisibility(View.GONE);
    findViewById(R.id.get_results_button).setVisibility(View.GONE);
    findViewById(R.id.yes_no_buttons_layout).setVisibility(View.VISIBLE);
    findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  public void loadAdBanner() {
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * Requests a new banner each time the activity becomes visible.
   */
  @Override
  protected void onStart() {
    super.onStart();
    loadAdBanner();
  }

  public int getYesCount() {
    return yesCount;
  }

  @Override
  public void onBackPressed() {
    // On the intro the start button is visible and back leaves as usual; elsewhere it returns to
    // the intro, which resets the quiz via startTest, and shows a loaded interstitial.
    if (findViewById(R.id.start_button).getVisibility() == View.VISIBLE) {
      super.onBackPressed();
    } else {
      changeFragment(new IntroFragment(), false);
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
      }
    }
  }
}
