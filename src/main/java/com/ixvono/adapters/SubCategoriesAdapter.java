package com.ixvono.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.models.SubCategory;

import java.util.ArrayList;

/**
 * Grid adapter showing only each sub category's title. getItem returns null and every id is 0, so
 * callers have to index the sub category list by position themselves.
 */
public class SubCategoriesAdapter extends BaseAdapter{
	ArrayList<SubCategory> subCategories;
	Activity context;

	public SubCategoriesAdapter(Activity context,
			ArrayList<SubCategory> comingSubCategories) {
		super();
		this.context = context;
		this.subCategories = comingSubCategories;
	}

	@Override
	public int getCount() {
		return this.subCategories.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.grid_item_sub_category, null);
		
		TextView tv_sub_category_title = (TextView) view.findViewById(R.id.tv_sub_category_title);
		
		tv_sub_category_title.setText(subCategories.get(position).getTitle());

		return view;
	}
}
