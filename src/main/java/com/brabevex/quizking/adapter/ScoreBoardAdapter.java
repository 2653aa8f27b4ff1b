/*
 * Renders scoreboard rows showing place, won/total games, wokbits, and a name with an avatar. The
 * place comes from the list position, the logged-in user's row is drawn in gold and every other
 * row in purple, and a user whose appear value is not 1 is shown as anonymous with the avatar
 * hidden. getUserIndex lets callers find the current user's visible row, and setUsers swaps the
 * whole list.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.database.DataSetObserver;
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
import com.brabevex.quizking.model.ScoreBoardUser;

import java.util.List;

public class ScoreBoardAdapter extends BaseAdapter {
    private BaseActivity context;

    /**
     * The list is held by reference, so its order is the order of places shown.
     */
    private List<ScoreBoardUser> users;

    public ScoreBoardAdapter(BaseActivity context, List<ScoreBoardUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ScoreBoardUser getItem(int position) {
        return users.get(position);
    }

    public List<ScoreBoardUser> getUsers() {
        return users;
    }

    /**
     * Only replaces the list reference; the caller has to notify the adapter before the list
     * redraws.
     */
    public void setUsers(List<ScoreBoardUser> users) {
        this.users = users;
    }

    /**
     * Returns the first index whose uid equals the user's id and whose appear value is 1, or -1
     * otherwise. A user who is present but anonymous (appear 0) therefore yields -1.
     */
    public int getUserIndex(UserBase user) {
        int index = 0;
        for (ScoreBoardUser scoreBoardUser : users) {
            if (scoreBoardUser.getUid() == user.getId() && scoreBoardUser.getAppear() == 1) {
                return index;
            }
            index++;
        }
        return -1;
    }


    /**
     * Stored as the row's tag so that a recycled row reuses its looked-up views.
     */
    static class ScoreBoardViewHolder {
        FrameLayout avatarLayout;
        TextView place;
        TextView name;
        TextView wonPlay;
        TextView score;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ScoreBoardViewHolder viewHolder;

        // The logged-in user's id is read on each bind and used to highlight that user's own row.
        long id = UserManager.getUser().getId();
        if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed with attach set to false, so the layout params apply but the
            // row is not added to the parent here.
            rowView = layoutInflater.inflate(R.layout.list_item_scoreboard, parent, false);
            viewHolder = new ScoreBoardViewHolder();
            viewHolder.avatarLayout = (FrameLayout) rowView.findViewById(R.id.avatar_layout);
            viewHolder.place = (TextView) rowView.findViewById(R.id.place_TV);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name_TV);
            viewHolder.wonPlay = (TextView) rowView.findViewById(R.id.won_play_TV);
            viewHolder.score = (TextView) rowView.findViewById(R.id.score_TV);
            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ScoreBoardViewHolder) rowView.getTag();
        }

        final ScoreBoardUser user = getItem(position);
        // Both branches set all four colors, because a recycled row may still carry the other
        // color from an earlier position.
        if (user.getUid() == id) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.Gold_Yellow));
            viewHolder.place.setTextColor(context.getResources().getColor(R.color.Gold_Yellow));
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.Gold_Yellow));
            viewHolder.wonPlay.setTextColor(context.getResources().getColor(R.color.Gold_Yellow));
        } else {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.Purple));
            viewHolder.place.setTextColor(context.getResources().getColor(R.color.Purple));
            viewHolder.score.setTextColor(context.getResources().getColor(R.color.Purple));
            viewHolder.wonPlay.setTextColor(context.getResources().getColor(R.color.Purple));
        }

        if (user.getAppear() == 1) {
            // A UserBase is built from the row's uid, first name, last name and avatar fields,
            // because AvatarManager takes a UserBase.
            AvatarManager.loadAvatar(context,
                    UserManager.getUser(user.getUid(), user.getFn(), user.getLn(), user.getAvatar()),
                    viewHolder.avatarLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.showUserProfile(ScoreBoardAdapter.this.context, user.getUid());
                }
            }, context.getResources().getDimensionPixelSize(R.dimen.list_item_scoreboard_avatar_width));
            viewHolder.name.setText(user.getName());
        } else {
            AvatarManager.hideAvatar(viewHolder.avatarLayout);
            // Anonymous rows hide the avatar and show the anonymous string instead of the name.
            viewHolder.name.setText(context.getString(R.string.anonymous));
        }

        // Place is position plus one, so position 0 shows "1".
        viewHolder.place.setText(position + 1 + "");
        // Shown as wins over total, for example "7/10".
        viewHolder.wonPlay.setText(user.getWin() + "/" + user.getTotal());
        viewHolder.score.setText(user.getWokbits() + "");


        return rowView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // A null observer is ignored rather than passed on to the base class.
        if (dataSetObserver != null) {
            super.unregisterDataSetObserver(dataSetObserver);
        }
    }


}
