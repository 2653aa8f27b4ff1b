/*
 * Supplies list rows for a list of categories, each showing the category's name and its icon. Each
 * row inflates list_item_category once and keeps its views in a ViewHolder tag for reuse. The icon
 * is loaded through ImageLoader while a progress spinner stays visible until the load succeeds or
 * fails.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevex.connectionlayer.model.Category;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.quizking.R;

import java.util.List;

import timber.log.Timber;

public class CategoriesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Category> categories;

    class ViewHolder {
        public ImageView ivCategory;
        public TextView tvCategoryName;
        public ProgressBar loadingProgress;
    }

    public CategoriesAdapter(Context context, List<Category> categories) {
        super();
        this.categories = categories;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Category getItem(int position) {
        return this.categories.get(position);
    }

    /**
     * Ids are plain positions, so they are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row inflates the layout and caches its views in the tag, so a recycled row skips
        // the findViewById calls.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_category, null);
            holder = new ViewHolder();
            holder.ivCategory = (ImageView) convertView.findViewById(R.id.ivCategory);
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
            holder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = this.categories.get(position);

        holder.tvCategoryName.setText(category.getName());
        Timber.d(category.getIcon());

        // The spinner is shown again on every bind because a recycled row may have hidden it for
        // an earlier icon.
        holder.loadingProgress.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, category.getIcon(), holder.ivCategory,
                new ImageLoader.OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        holder.loadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.loadingProgress.setVisibility(View.GONE);
                    }
                }, R.drawable.quizking_logo);

        return convertView;
    }

    /**
     * Finds a matching category through equals and returns its position, or -1 when it is absent.
     */
    public int getPosition(Category category) {
        return categories.indexOf(category);
    }
}
