/*
 * RecyclerView adapter for user search results that owns its own list. setAll replaces the
 * contents and redraws everything, addAll appends and announces only the inserted range, and clear
 * empties the list. Each row shows the full name, the wokbits count with its label, and the
 * avatar. Tapping the avatar opens that user's profile, and tapping the row opens it too and
 * closes the keyboard.
 */
package com.brabevex.quizking.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.UserManager;

import java.util.ArrayList;
import java.util.List;

public class SearchWOKerAdapter extends RecyclerView.Adapter<SearchWOKerAdapter.WOKerSearchViewHolder> {
    /**
     * Created empty in the constructor; setAll and addAll copy elements into it, so the caller's
     * list is not kept.
     */
    private List<UserBase> wokers;

    public void setAll(List<UserBase> list) {
        wokers.clear();
        wokers.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<UserBase> list) {
        // The old size must be read before appending, because it is the start of the inserted
        // range: with 20 items and 10 added, the range starts at 20 with a count of 10.
        int count = wokers.size();
        wokers.addAll(list);
        notifyItemRangeInserted(count, list.size());
    }

    private BaseActivity baseActivity;

    public SearchWOKerAdapter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        wokers = new ArrayList<>();
    }

    @NonNull
    @Override
    public WOKerSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, as RecyclerView requires.
        return new WOKerSearchViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_wokers, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WOKerSearchViewHolder holder, int position) {

        final UserBase woker = getItem(position);

        String fullName = woker.getFirstName() + " " + woker.getLastName();

        holder.wokerName.setText(fullName);
        String wokbits = woker.getWokbits() + " " + baseActivity.getString(R.string.wokbits);
        holder.wokerScore.setText(wokbits);


        AvatarManager.loadAvatar(baseActivity, woker, holder.avatarLayout, (v) -> {
            UserManager.showUserProfile(baseActivity, woker.getId());
        }, baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_large));
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    private UserBase getItem(int position) {
        return position >= 0 && position < wokers.size() ? wokers.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return wokers.size();
    }

    public void clear() {
        wokers.clear();
        notifyDataSetChanged();
    }

    /**
     * An inner class so that the click handler can reach the adapter's getItem and baseActivity.
     */
    class WOKerSearchViewHolder extends RecyclerView.ViewHolder {
        FrameLayout avatarLayout;
        TextView wokerName;
        TextView wokerScore;

        public WOKerSearchViewHolder(View itemView) {
            super(itemView);
            avatarLayout = (FrameLayout) itemView.findViewById(R.id.avatar_layout);
            wokerName = (TextView) itemView.findViewById(R.id.tvWokerName);
            wokerScore = (TextView) itemView.findViewById(R.id.tvWokerScore);
            itemView.setOnClickListener((v) -> {
                // getAdapterPosition can be NO_POSITION (-1) while the layout is changing; getItem
                // then returns null and the tap is ignored.
                UserBase u = getItem(getAdapterPosition());
                if (u == null) {
                    return;
                }
                UserManager.showUserProfile(baseActivity, u.getId());
                CoreUtil.closeKeyboard(baseActivity); });
        }
    }
}
