/*
 * ListView adapter for user search results, backed by a list supplied by the search fragment. Rows
 * are recycled through a holder stored on the row's tag. Each row shows the full name, the wokbits
 * count with its label, and an avatar that opens the user's profile when tapped. The fragment's
 * activity serves as the context for the inflater and the resources, and as the host for the
 * profile screen.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.ui.fragment.SearchWokersFragment;

import java.util.List;

public class SearchWokersAdapter extends BaseAdapter {

    private SearchWokersFragment searchWokersFragment;

    /**
     * The fragment's list is stored as given, so the count and the rows follow its current
     * contents.
     */
    private List<UserBase> wokers;

    private BaseActivity baseActivity;

    public SearchWokersAdapter(SearchWokersFragment searchWokersFragment, List<UserBase> wokers) {
        this.searchWokersFragment = searchWokersFragment;
        this.wokers = wokers;
        // The activity is captured at construction, so the fragment must already be attached, or
        // getActivity returns null.
        this.baseActivity = (BaseActivity) searchWokersFragment.getActivity();
    }

    @Override
    public int getCount() {
        return wokers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public UserBase getItem(int position) {
        // Reads the list directly, so a position outside it throws IndexOutOfBoundsException.
        return wokers.get(position);
    }

    static class SearchWokerViewHolder {

        FrameLayout avatarLayout;

        TextView wokerName;
        TextView wokerScore;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchWokerViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            // The inflater is fetched only when a new row has to be created.
            LayoutInflater layoutInflater = (LayoutInflater) searchWokersFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.list_item_search_wokers, null);
            viewHolder = new SearchWokerViewHolder();
            viewHolder.avatarLayout = (FrameLayout) rowView.findViewById(R.id.avatar_layout);
            viewHolder.wokerName = (TextView) rowView.findViewById(R.id.tvWokerName);
            viewHolder.wokerScore = (TextView) rowView.findViewById(R.id.tvWokerScore);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (SearchWokerViewHolder) rowView.getTag();
        }

        final UserBase woker = getItem(position);

        String fullname = woker.getFirstName() + " " + woker.getLastName();
        viewHolder.wokerName.setText(fullname);
        // The wokbits label is resolved through the fragment's resources and appended after the
        // number, for example "120 " followed by the label.
        String wokbits = woker.getWokbits() + " " + searchWokersFragment.getString(R.string.wokbits);
        viewHolder.wokerScore.setText(wokbits);


        // The avatar's click listener opens the profile of the user bound to this row.
        AvatarManager.loadAvatar(baseActivity, woker, viewHolder.avatarLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.showUserProfile(baseActivity, woker.getId());
            }
        }, baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_large));
        return rowView;
    }

}
