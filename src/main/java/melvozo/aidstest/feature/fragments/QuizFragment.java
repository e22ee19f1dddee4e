/*
 * Hosts the quiz as a ViewPager of QuestionFragment pages built on demand by a nested state-saving
 * adapter through the child fragment manager. MainActivity moves the pager forward by calling
 * nextQuestion after each answer and uses the returned index for its counter and progress bar. On
 * creation the fragment tells the activity to switch to quiz controls.
 */
package melvozo.aidstest.feature.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import melvozo.aidstest.feature.MainActivity;
import melvozo.aidstest.feature.R;

public class QuizFragment extends Fragment {
  private ViewPager pager;
  private QuizSlideAdapter pagerAdapter;
  public static final String POSITION = "position";
  private FrameLayout dummyView;

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_quiz, container, false);
    pager = view.findViewById(R.id.pager);
    dummyView = view.findViewById(R.id.dummy_view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    pagerAdapter = new QuizSlideAdapter(getChildFragmentManager());
    pager.setAdapter(pagerAdapter);
    pager.setCurrentItem(0);

    // Consumes clicks so the pager cannot be operated directly
    dummyView.setOnClickListener(view -> {

    });

    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.runTest();
    }
  }

  /**
   * Moves one page forward without animation and returns the new index; on the last page it stays,
   * so at 15 it returns 15.
   */
  public int nextQuestion() {

    int currentItem = pager.getCurrentItem();
    if (currentItem < pagerAdapter.getCount() - 1) {
      pager.setCurrentItem(++currentItem, false);
    }
    return currentItem;
  }

  /**
   * Builds a fresh QuestionFragment per page with its index as argument; the page count is
   * MainActivity.QUESTIONS_COUNT, so pager indices match the activity's counter.
   */
  public class QuizSlideAdapter extends FragmentStatePagerAdapter {
    QuizSlideAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {

      QuestionFragment questionFragment = new QuestionFragment();
      Bundle args = new Bundle();
      args.putInt(POSITION, position);
      questionFragment.setArguments(args);
      return questionFragment;
    }

    @Override
    public int getCount() {
      return MainActivity.QUESTIONS_COUNT;
    }
  }
}
