/*
 * Shows eight frequently asked questions as heads that each toggle their own answer text on tap.
 * Each head gets a listener that flips its matching details view between visible and gone. The
 * views are found in the layout inflated by onCreateView, so setUp must run only after that
 * inflation.
 */
package com.ixvono.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvono.R;

public class FrequentQuestionsFragment extends Fragment {
	View rootView;

	/**
	 * Paired by number: tvHeadN toggles tvDetailsN, for N from 1 to 8.
	 */
	TextView tvHead1,tvDetails1;
	TextView tvHead2,tvDetails2;
	TextView tvHead3,tvDetails3;
	TextView tvHead4,tvDetails4;
	TextView tvHead5,tvDetails5;
	TextView tvHead6,tvDetails6;
	TextView tvHead7,tvDetails7;
	TextView tvHead8,tvDetails8;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_frequent_questions, container, false);
		setUp();
		return rootView;
	}

	private void setUp() {
		tvHead1=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_1);
		// The listener is set before tvDetails1 is assigned just below; this works because the
		// field is read only when a click happens, after setUp has returned.
		tvHead1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE counts as closed, so an INVISIBLE answer is made
				// VISIBLE on the next tap.
				if(tvDetails1.getVisibility() ==View.VISIBLE){
					tvDetails1.setVisibility(View.GONE);	
				}
				else{
					tvDetails1.setVisibility(View.VISIBLE);
				}
			}
		});
		// Found after the listener that uses it; swapping these two lines changes nothing.
		tvDetails1=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_1);
		
		// The same toggle pattern repeats for questions 2 to 8; adding a question needs a matching
		// pair of ids in fragment_frequent_questions and a matching block here.
		tvHead2=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_2);
		tvHead2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails2.getVisibility() ==View.VISIBLE){
					tvDetails2.setVisibility(View.GONE);	
				}
				else{
					tvDetails2.setVisibility(View.VISIBLE);
				}
			}
		});
		tvDetails2=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_2);
		
		
		
		tvHead3=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_3);
		tvHead3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails3.getVisibility() ==View.VISIBLE){
					tvDetails3.setVisibility(View.GONE);	
				}
				else{
					tvDetails3.setVisibility(View.VISIBLE);
				}
			}
		});
		tvDetails3=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_3);
		
		
		
		tvHead4=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_4);
		tvHead4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails4.getVisibility() ==View.VISIBLE){
					tvDetails4.setVisibility(View.GONE);	
				}
				else{
					tvDetails4.setVisibility(View.VISIBLE);
				}
			}
		});
		tvDetails4=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_4);
		
		
		
		tvHead5=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_5);
		tvHead5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails5.getVisibility() ==View.VISIBLE){
					tvDetails5.setVisibility(View.GONE);	
				}
				else{
					tvDetails5.setVisibility(View.VISIBLE);
				}
			}
		});
		tvDetails5=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_5);
		
		
		
		tvHead6=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_6);
		tvHead6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails6.getVisibility() ==View.VISIBLE){
					tvDetails6.setVisibility(View.GONE);	
				}
				else{
					tvDetails6.setVisibility(View.VISIBLE);
				}
			}
		});
		tvDetails6=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_6);
		
		
		
		tvHead7=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_7);
		tvHead7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails7.getVisibility() ==View.VISIBLE){
					tvDetails7.setVisibility(View.GONE);	
				}
				else{
					tvDetails7.setVisibility(View.VISIBLE);
				}
			}
		});
		tvDetails7=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_7);
		
		
		
		tvHead8=(TextView)rootView.findViewById(R.id.tv_freq_questions_head_8);
		tvHead8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvDetails8.getVisibility() ==View.VISIBLE){
					tvDetails8.setVisibility(View.GONE);	
				}
				else{
					tvDetails8.setVisibility(View.VISIBLE);
				}
			}
		});
		// This lookup must stay inside setUp, as the eighth head's listener reads tvDetails8 and
		// would hit null if it were never assigned.
		tvDetails8=(TextView)rootView.findViewById(R.id.tv_freq_questions_details_8);
		
	}
}
