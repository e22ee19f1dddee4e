/*
 * Shows a risk result computed from the yes-answer count. On creation it only has MainActivity
 * show the get-results button; the figures and the results area appear when the activity calls
 * getResults, after any interstitial is closed.
 */
package melvozo.aidstest.feature.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvozo.aidstest.feature.MainActivity;
import melvozo.aidstest.feature.R;

public class ResultsFragment extends Fragment {

  private LinearLayout resultsLayout;
  private TextView resultPercent;
  private TextView levelRisk;
  private TextView description;

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_results, container, false);
    resultsLayout = view.findViewById(R.id.results_layout);

    resultPercent = view.findViewById(R.id.result_percent);


    levelRisk = view.findViewById(R.id.level_risk);
    description = view.findViewById(R.id.description);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.completeTest();
    }
  }

  /**
   * Reads the yes count from the activity, turns it into a percentage and picks a risk level text,
   * color and description; nothing happens once detached.
   */
  public void getResults() {
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      int yesCount = activity.getYesCount();
      resultsLayout.setVisibility(View.VISIBLE);
      int result;
      // Under 3 yes answers each counts 5 points, otherwise each counts 6: 2 gives 10%, 3 gives
      // 18%, 16 gives the highest, 96%.
      if (yesCount < 3) {
        result = yesCount * 5;
      } else {
        result = yesCount * 6;
      }

      String resultPercentText = result + "%";
      resultPercent.setText(resultPercentText);
      // Bands: under 11 low, under 20 acceptable, under 40 medium, under 65 high, else very high;
      // 6 yes gives 36% (medium), 10 gives 60% (high), 11 gives 66% (very high). Only the low band
      // is green.
      if (result < 11) {
        String levelRiskText = getResources().getString(R.string.level_risk) + " " +
            getResources().getString(R.string.low_risk);
        resultPercent.setTextColor(Color.GREEN);
        levelRisk.setText(levelRiskText);
        description.setText(getResources().getString(R.string.low_description));
      } else if (result < 20) {
        String levelRiskText = getResources().getString(R.string.level_risk) + " " +
            getResources().getString(R.string.acceptable_risk);
        resultPercent.setTextColor(Color.YELLOW);
        levelRisk.setText(levelRiskText);
        description.setText(getResources().getString(R.string.acceptable_description));
      } else if (result < 40) {
        String levelRiskText = getResources().getString(R.string.level_risk) + " " +
            getResources().getString(R.string.medium_risk);
        resultPercent.setTextColor(Color.YELLOW);
        levelRisk.setText(levelRiskText);
        description.setText(getResources().getString(R.string.medium_description));
      } else if (result < 65) {
        String levelRiskText = getResources().getString(R.string.level_risk) + " " +
            getResources().getString(R.string.high_risk);
        resultPercent.setTextColor(Color.YELLOW);
        levelRisk.setText(levelRiskText);
        description.setText(getResources().getString(R.string.high_description));
      } else {
        String levelRiskText = getResources().getString(R.string.level_risk) + " " +
            getResources().getString(R.string.very_high_risk);
        resultPercent.setTextColor(Color.YELLOW);
        levelRisk.setText(levelRiskText);
        description.setText(getResources().getString(R.string.very_high_description));
      }
    }
  }
}
