/*
 * Lists friends for the invite screen, showing each friend's first name and avatar image, with the
 * app logo as the placeholder. Each row's avatar view carries its UserBase as a tag, and the
 * invite fragment is attached as the avatar's click listener, so the fragment can tell which
 * friend was tapped. Rows are recycled through a ViewHolder stored on the row's tag.
 */
package com.brabevex.quizking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.ui.fragment.InviteFriendsFragment;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter {

    /**
     * Registered as the click listener on every avatar view.
     */
    private InviteFriendsFragment inviteFriendsFragment;


    public FriendsAdapter(BaseActivity context, ArrayList<UserBase> friends, InviteFriendsFragment inviteFriendsFragment) {
        this.context = context;
        this.friends = friends;
        this.inviteFriendsFragment = inviteFriendsFragment;
    }

    private final BaseActivity context;

    private final ArrayList<UserBase> friends;

    class ViewHolder {

        public ImageView ivInstalledApp;

        public TextView tvFriendName;

        public CircularImageView ivFriendAvatar;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public UserBase getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        final UserBase friend = friends.get(position);
        // This holder is used only when a new row is inflated; a recycled row replaces it with the
        // holder stored on its tag.
        ViewHolder viewHolder = new ViewHolder();

        // A row is inflated and its views are looked up only when there is no view to recycle.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.list_item_invite_friends, null);
            viewHolder.ivFriendAvatar = (CircularImageView) rowView.findViewById(R.id.ivFriendAvatar);
            viewHolder.ivInstalledApp = (ImageView) rowView.findViewById(R.id.ivInstalledApp);
            viewHolder.tvFriendName = (TextView) rowView.findViewById(R.id.tvFriendName);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The logo drawable is passed to the loader as the fallback image for the avatar.
        ImageLoader.loadImage(context, friend.getAvatar(), viewHolder.ivFriendAvatar, R.drawable.quizking_logo);


        viewHolder.tvFriendName.setText(friend.getFirstName());

        // The tag is set on every bind because a recycled avatar view may still carry an earlier
        // friend, and the click listener reads this tag.
        viewHolder.ivFriendAvatar.setTag(friend);
        viewHolder.ivFriendAvatar.setOnClickListener(inviteFriendsFragment);
        return rowView;
    }

}
