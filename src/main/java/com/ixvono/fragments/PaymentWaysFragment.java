/*
 * Fills two text views with HTML read from two files in the app's assets and rendered by
 * Html.fromHtml, once when the fragment's view is created.
 */
package com.ixvono.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.utils.Utility;

public class PaymentWaysFragment extends Fragment{
	
	View rootView;
	
	TextView tvPaymentWays1;
	TextView tvPaymentWays2;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_payment_ways, container, false);
		setUp();
		
		
		
		return rootView;
	}

	private void setUp() {
		tvPaymentWays1 =(TextView)rootView.findViewById(R.id.tv_payment_ways_1);
		// The asset path is relative to the assets folder; the file's text is parsed as HTML, so
		// tags in it set the styling shown.
		tvPaymentWays1.setText( Html.fromHtml(Utility.readAssetsFile(getActivity(), "html_files/payment_ways_1.txt")));
		
		tvPaymentWays2 =(TextView)rootView.findViewById(R.id.tv_payment_ways_2);
		tvPaymentWays2.setText( Html.fromHtml(Utility.readAssetsFile(getActivity(), "html_files/payment_ways_2.txt")));
	}
}
