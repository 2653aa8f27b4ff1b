/*
 * A RecyclerView adapter over WikipediaSearchItem results, kept in a list the adapter owns. The
 * list changes only through add, addAll, setAll and clear, and each of these sends the matching
 * change notice to the RecyclerView. Each row shows the item's name and its icon through WikiUtil.
 * A tap on the row passes the bound item to the listener given at construction. A long press on
 * the image opens WikiCommonManager's info popup with the image's current drawable.
 */
package com.brabevex.quizking.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevex.connectionlayer.model.WikipediaSearchItem;
import com.brabevex.corelibrary.controller.WikiCommonManager;
import com.brabevex.corelibrary.listener.OnItemClickListener;
import com.brabevex.corelibrary.util.WikiUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WikipediaSearchAdapter extends RecyclerView.Adapter<WikipediaSearchAdapter.ViewHolder> {

    private List<WikipediaSearchItem> mDataset;
    private BaseActivity context;
    private OnItemClickListener<WikipediaSearchItem> onItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivWikipediaSearchImage;
        public TextView tvWikipediaText;

        public ViewHolder(View v) {
            super(v);
            ivWikipediaSearchImage = (ImageView) v.findViewById(R.id.picIV);
            tvWikipediaText = (TextView) v.findViewById(R.id.nameTV);

            ivWikipediaSearchImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the press happens, not captured at bind time, so
                    // inserts made through add after binding still resolve to the right item.
                    int position = getAdapterPosition();
                    WikipediaSearchItem item = getItem(position);

                    if (item != null) {
                        WikiCommonManager.getInstance(context).showWikiCommonInfoPopup(ivWikipediaSearchImage.getDrawable(), item);
                    }
                    // Returning true marks the long press as handled.
                    return true;
                }
            });
        }
    }

    public WikipediaSearchAdapter(BaseActivity context, OnItemClickListener<WikipediaSearchItem> onItemClickListener) {
        this.context = context;
        // The list is created here and never replaced, so lists passed to addAll and setAll have
        // their elements copied in rather than being kept.
        mDataset = new ArrayList<>();
        this.onItemClickListener = onItemClickListener;
    }

    public void add(int position, WikipediaSearchItem item) {
        mDataset.add(position, item);
        // The position must lie between 0 and the current size, or the list throws
        // IndexOutOfBoundsException before any notice is sent.
        notifyItemInserted(position);
    }

    public void addAll(List<WikipediaSearchItem> items) {
        // The start index is taken before appending. For example, 5 existing items plus 3 new ones
        // gives an insert notice for positions 5 to 7.
        int startIndex = mDataset.size();
        mDataset.addAll(items);
        notifyItemRangeInserted(startIndex, items.size());
    }

    public void setAll(List<WikipediaSearchItem> items) {
        mDataset.clear();
        mDataset.addAll(items);
        // The whole content is replaced, so only a full refresh fits here, not a range notice.
        notifyDataSetChanged();
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    public WikipediaSearchItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public WikipediaSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_wiki_search, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final lets the click listener below capture the item bound at this moment. A new
        // listener is set on every bind, replacing the old one.
        final WikipediaSearchItem item = mDataset.get(position);

        holder.tvWikipediaText.setText(item.getName());
        WikiUtil.displayTagImage(context, item.getIcon(), holder.ivWikipediaSearchImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(item);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public long getItemId(int position) {
        // The row position is returned as the id.
        return position;
    }
}
