/*
 * Builds the pages for reviewing a round. FragmentStatePagerAdapter calls getItem whenever it
 * needs a page. For that position, getItem packs the question, the battle id, and the user's and
 * opponent's wokbits for that question into the arguments of a new RoundDetailsFragment.
 */
package com.brabevex.quizking.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brabevex.quizking.model.RoundQuestion;
import com.brabevex.quizking.model.RoundReview;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.ui.fragment.RoundDetailsFragment;

import java.util.List;

import timber.log.Timber;

/**
 * Pager that builds one RoundDetailsFragment per question in roundQuestions.
 */
public class RoundDetailsFragmentAdapter extends FragmentStatePagerAdapter {
    private List<RoundQuestion> roundQuestions;
    private Battle battle;
    private RoundReview.Round round;

    public RoundDetailsFragmentAdapter(FragmentManager fm, List<RoundQuestion> roundQuestions, Battle battle, RoundReview.Round round) {
        super(fm);
        this.roundQuestions = roundQuestions;
        this.battle = battle;
        this.round = round;
    }

    @Override
    public Fragment getItem(int position) {
        // Both scores default to 0 for the case where the lookup below fails.
        int wokbits = 0;
        int opp_wokbits = 0;
        Bundle roundDetailsFragmentArgs = new Bundle();
        // An exception, such as a missing score array or one shorter than the position, is logged
        // and swallowed. A lookup that did not finish leaves its score at 0. For example, if the
        // user's array has the entry but the opponent's array is too short, wokbits holds the
        // user's score and opp_wokbits stays 0.
        try {
            wokbits = round.getScores().getUser()[position].getWokbits();
            opp_wokbits = round.getScores().getOpponent()[position].getWokbits();
        }catch (Exception e){
            Timber.d("Exception: "+e.getMessage());
        }
        roundDetailsFragmentArgs.putSerializable("CurrentRound", roundQuestions.get(position));
        // Only the battle's id is passed, not the Battle object itself.
        roundDetailsFragmentArgs.putLong("battle_obj", battle.getId());
        roundDetailsFragmentArgs.putInt("wokbits", wokbits);
        roundDetailsFragmentArgs.putInt("opp_wokbits", opp_wokbits);

        Fragment roundDetailsFragment = new RoundDetailsFragment();
        roundDetailsFragment.setArguments(roundDetailsFragmentArgs);
        return roundDetailsFragment;
    }

    @Override
    public int getCount() {
        // The page count follows roundQuestions, not the length of the score arrays.
        return roundQuestions.size();
    }

}
