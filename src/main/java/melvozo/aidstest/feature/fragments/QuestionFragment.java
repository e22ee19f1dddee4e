/*
 * Displays one question, picked from the questions string array by the position argument the quiz
 * pager's adapter sets, with its opening part in bold. Without arguments or a view, the text is
 * left as the layout has it.
 */
package melvozo.aidstest.feature.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import melvozo.aidstest.feature.R;

public class QuestionFragment extends Fragment {

  private SpannableString spannableString;

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_question, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getView() != null) {
      if (getArguments() != null) {

        TextView textView = getView().findViewById(R.id.question);
        // The adapter passes 0 to 15, so the array needs at least QUESTIONS_COUNT entries.
        int position = getArguments().getInt(QuizFragment.POSITION);
        String text = getResources().getStringArray(R.array.questions)[position];
        // Text up to and including the first "!" is shown in bold
        int index = text.indexOf("!");
        spannableString = new SpannableString(text);
        // With no "!" in the text, index is -1 and the span runs from 0 to 0, so nothing is bold.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index + 1, 0);


        textView.setText(spannableString);
      }
    }
  }
}
