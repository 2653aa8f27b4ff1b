/*
 * Backs a list widget with a list of Language entries. An entry flagged as a separator is drawn as
 * a bare divider line instead of an icon and a name. Row views are inflated once and then recycled
 * through a holder kept in the view's tag. setAll swaps the contents in place and refreshes the
 * widget, and getPosition maps a language id back to a row index.
 */
package com.brabevex.corelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevex.connectionlayer.model.Language;
import com.brabevex.corelibrary.R;

import java.util.List;

public class LanguagesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied. setAll clears and refills this same list, so the list passed
     * to the constructor changes with it.
     */
    private List<Language> languages;

    public LanguagesAdapter(Context context, List<Language> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setAll(List<Language> languages) {
        this.languages.clear();
        this.languages.addAll(languages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Language getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse. Otherwise the holder stored in
        // its tag saves repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_language, parent, false);
            holder = new ViewHolder();
            holder.langIV = (ImageView) convertView.findViewById(R.id.ivLanguage);
            holder.langTV = (TextView) convertView.findViewById(R.id.tvLanguage);
            holder.lineSeparator = convertView.findViewById(R.id.line_separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Language language = languages.get(position);
        if (language.isSeparator()) {
            showSeparator(holder, true);
        } else {
            showSeparator(holder, false);
            holder.langTV.setText(language.getName());
            // A zero id is treated as having no icon, so setImageResource is skipped for it.
            if (language.getIconResourceId() != 0) {
                holder.langIV.setImageResource(language.getIconResourceId());
            }
        }
        return convertView;
    }

    /**
     * Separator rows hide the icon and name and show only the line; normal rows do the reverse.
     * Both branches of getView call this because a recycled view may come from either kind of row.
     */
    private void showSeparator(ViewHolder holder, boolean show) {
        holder.langIV.setVisibility(show ? View.GONE : View.VISIBLE);
        holder.langTV.setVisibility(show ? View.GONE : View.VISIBLE);
        holder.lineSeparator.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    static class ViewHolder {
        private ImageView langIV;
        private TextView langTV;
        private View lineSeparator;
    }

    /**
     * A linear scan that returns the index of the first entry whose id matches, or -1 when none
     * does. For example, ids [3, 7, 7] give 1 for id 7 and -1 for id 5.
     */
    public int getPosition(int id) {
        for (int i = 0; i < languages.size(); i++) {
            if (id == languages.get(i).getId())
                return i;
        }
        return -1;
    }
}
