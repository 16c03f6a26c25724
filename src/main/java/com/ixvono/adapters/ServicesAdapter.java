package com.ixvono.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.models.Service;

import java.util.ArrayList;

/**
 * Grid adapter showing only each service's title. getItem returns null and every id is 0, so click
 * handlers must look up the service by position.
 */
public class ServicesAdapter extends BaseAdapter{
	ArrayList<Service> services;
	Activity context;

	public ServicesAdapter(Activity context, ArrayList<Service> comingServices) {
		super();
		this.context = context;
		this.services = comingServices;
	}

	@Override
	public int getCount() {
		return this.services.size();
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
		View view = inflater.inflate(R.layout.grid_item_services, null);
		
		TextView tv_service_title = (TextView) view.findViewById(R.id.tv_service_title);
		
		tv_service_title.setText(services.get(position).getTitle());

		return view;
	}
}
