/*
 * Feeds a grid with one cell per MainCategory, each showing the category's first image, loaded by
 * Glide, and its title. getCount reads the list passed to the constructor, which is kept by
 * reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.ixvono.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvono.R;
import com.ixvono.models.MainCategory;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter{
	ArrayList<MainCategory> categories;
	Activity context;

	public CategoriesAdapter(Activity context,
			ArrayList<MainCategory> comingCategories) {
		super();
		this.context = context;
		this.categories = comingCategories;
	}

	@Override
	public int getCount() {
		return this.categories.size();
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
		
		// Each call inflates a fresh cell, so convertView is not reused here.
		View view =inflater.inflate(R.layout.grid_item_category, null);
		ImageView iv_category =(ImageView) view.findViewById(R.id.iv_category) ;
		// If the image fails to load, Glide shows the placeholder drawable instead.
		Glide.with(context)
        .load(categories.get(position).getImage1())
        .error(R.drawable.place_holder_image)
        .into(iv_category);
		
		TextView tv_main_category_title =(TextView) view.findViewById(R.id.tv_main_category_title) ;
		tv_main_category_title.setText(categories.get(position).getTitle());
		
		return view;
	}
}
