/*
 * Shows a swipeable run of help pages, each a HelpFragment built from a matching pair of text and
 * image resource ids. The two typed arrays are opened once in onCreate, read by the adapter
 * whenever a page is built, and recycled only in onDestroy, so they stay valid while the view is
 * torn down and rebuilt. A CircleIndicator follows the pager to mark the current page.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;

import me.relex.circleindicator.CircleIndicator;

public class InstructionsFragment extends BaseFragment {
    private ViewPager helpViewPager;
    private TypedArray helpTextIds;
    private TypedArray helpImageIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index i of this array and of the image array describe the same page, so both need the
        // same order and at least HELP_PAGES_COUNT entries.
        helpTextIds = baseActivity.getResources().obtainTypedArray(R.array.help_text_ids);
        helpImageIds = baseActivity.getResources().obtainTypedArray(R.array.help_images_ids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instructions, container, false);
        helpViewPager = rootView.findViewById(R.id.helpViewPager);
        // Getting a new adapter on each view creation resets the pager to its first page. The
        // pages live in this fragment's own manager, so they go with it.
        helpViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        CircleIndicator indicator = rootView.findViewById(R.id.indicator);
        indicator.setViewPager(helpViewPager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helpTextIds.recycle();
        helpImageIds.recycle();
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed count, not read from the arrays; a position past an array's end gets the -1
         * default from getResourceId.
         */
        private static final int HELP_PAGES_COUNT = 11;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may destroy off-screen pages and call this again when they
            // come back, which is why the arrays must stay open until onDestroy.
            return HelpFragment.getInstance(helpTextIds.getResourceId(position, -1), helpImageIds.getResourceId(position, -1), false);
        }

        @Override
        public int getCount() {
            return HELP_PAGES_COUNT;
        }
    }
}
