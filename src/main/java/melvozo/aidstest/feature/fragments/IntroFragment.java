/*
 * Shows the intro layout and, once attached to MainActivity, has it reset the quiz and show the
 * start button.
 */
package melvozo.aidstest.feature.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import melvozo.aidstest.feature.MainActivity;
import melvozo.aidstest.feature.R;

public class IntroFragment extends Fragment {


  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_intro, container, false);
  }

  /**
   * Runs each time the intro is shown, including after back navigation, so every return clears the
   * counters.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.startTest();
    }
  }
}
