/*
 * Binds a list of TopBattleModel entries to list rows. Each row shows whether the battle was won
 * or lost, the username, a formatted creation date, the wokbits with a " wb" suffix, and an
 * avatar. The constructor keeps the list it is given, and getCount and getItem read from it. Rows
 * are recycled through a ViewHolder stored as the view's tag, so findViewById runs only when a row
 * is first inflated.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.model.TopBattleModel;

import java.util.List;

public class TopBattlesAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<TopBattleModel> dataset;
    /**
     * The activity is used for the inflater service, for strings and resources, and as the context
     * for avatar loading.
     */
    private BaseActivity context;

    public TopBattlesAdapter(BaseActivity context, List<TopBattleModel> dataset) {
        this.dataset = dataset;
        // The inflater is fetched once here and reused by every getView call.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public TopBattleModel getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so an entry that moves in the list is reported with a
        // different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // If holder not exist then locate all view from UI file.
        if (convertView == null) {
            // inflate UI from XML file
            convertView = layoutInflater.inflate(R.layout.list_item_top_battles, null);
            // get all UI view
            holder = new ViewHolder();
            holder.avatarLayout = convertView.findViewById(R.id.avatar_layout);
            holder.topStatus = convertView.findViewById(R.id.top_status);
            holder.topName = convertView.findViewById(R.id.top_name);
            convertView.setTag(holder);
            holder.topDate = convertView.findViewById(R.id.top_date);
            holder.topWokbits = convertView.findViewById(R.id.top_wokbits);
            // store the holder in a tag
            convertView.setTag(holder);
        } else {
            // if holder created, get tag from view
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view in the holder is set again below, so a recycled row shows nothing left over
        // from the entry it showed before.
        TopBattleModel mTopBattleModel = getItem(position);

        // Only the exact value 1 counts as won. Any other value, such as 0 or 2, shows the lost
        // text.
        if (mTopBattleModel.getWon_battle() == 1) {
            holder.topStatus.setText(context.getString(R.string.top_battle_won_against));
        } else {
            holder.topStatus.setText(context.getString(R.string.top_battle_lost_against));
        }

        holder.topName.setText(mTopBattleModel.getUsername());
        holder.topDate.setText(DateUtil.getDateStr(mTopBattleModel.getCreation_date(), DateUtil.DATE_PATTEN));
        // For example, a wokbits value of 250 is shown as "250 wb".
        holder.topWokbits.setText(String.valueOf(mTopBattleModel.getWokbits()) + " wb");

        // The avatar is sized by the list_item_battle_arrow_width dimension, converted to pixels
        // for the current screen.
        AvatarManager.loadAvatar(context, holder.avatarLayout, null, context.getResources().getDimensionPixelSize(R.dimen.list_item_battle_arrow_width));

        return convertView;
    }

    /**
     * Caches the five child views of one row so a recycled view can be filled without looking them
     * up again.
     */
    class ViewHolder {
        public FrameLayout avatarLayout;
        public TextView topStatus;
        public TextView topName;
        public TextView topDate;
        public TextView topWokbits;
    }
}
