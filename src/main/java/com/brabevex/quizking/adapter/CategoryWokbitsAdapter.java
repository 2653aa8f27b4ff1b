/*
 * Lists per-category wokbits counts. Each entry in dataset supplies an id and a wokbits value. The
 * name and icon come from the entry in categoryList with the same id. Rows reuse their views
 * through a ViewHolder kept in the view's tag.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevex.connectionlayer.model.Category;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;

import java.util.List;

public class CategoryWokbitsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Entries whose category id and wokbits each row shows; getCount and getItem use this list.
	 */
	private List<Category> dataset;
	/**
	 * Full categories searched by id for each row's name and icon.
	 */
	private List<Category> categoryList;


	class ViewHolder {
		public ImageView icon;
		public TextView catName, catWokbits;
	}

	public CategoryWokbitsAdapter(BaseActivity context, List<Category> data, List<Category> categories){
		super();

		this.dataset = data;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.categoryList = categories;

	}

	@Override
	public int getCount() {
		return dataset.size();
	}

	@Override
	public Category getItem(int pos) {
		return dataset.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are plain positions.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.list_item_category_wokbits, null);

			holder = new ViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.catIcon);
			holder.catName = (TextView) convertView.findViewById(R.id.category_name);
			holder.catWokbits = (TextView) convertView.findViewById(R.id.category_wokbits);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		Category category = getItem(pos);

		// Look up the full category by id to get its name and icon
		Category curCat = null;
		for(Category cat : categoryList)
			if(cat.getId() == category.getId()) {
				curCat = cat;
				break;
			}
		// Without a matching id, the row's name, wokbits and icon are not set on this bind.
		if(curCat != null) {
			holder.catName.setText(curCat.getName());
			holder.catWokbits.setText(String.valueOf(category.getWokbits()));
			ImageLoader.loadImage(context, curCat.getIcon(), holder.icon);
		}

		return convertView;
	}
}
