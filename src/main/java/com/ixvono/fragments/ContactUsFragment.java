/*
 * Shows a contact form and sends it as a GET request through the app-wide Volley queue. setUp
 * binds the fields, makes the title field open a single-choice dialog of three fixed titles
 * instead of taking typed text, wires the send button and starts the progress animation. send
 * checks the fields in turn and stops at the first problem with a toast. Otherwise it builds an
 * encoded query string, shows the progress layout and reports the server's answer in a toast.
 */
package com.ixvono.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvono.App;
import com.ixvono.R;
import com.ixvono.utils.Constants;
import com.ixvono.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContactUsFragment extends Fragment {
	
	EditText etName,etEmail,etContent,etPhoneNumber,etTitle;
	Button btnSend;
	
	LinearLayout layoutProgress;
	
	ImageView ivProgress;
	
	View rootView;
	
	 /**
	  * The fixed choices for the message title; the picked entry is copied as-is into the title
	  * field and sent as the subject parameter.
	  */
	 String[] titlesNamesArr ={"إستفسار","إقتراح","تواصل"}; 
	 AlertDialog alertTitles;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setUp must run after rootView is inflated, since every lookup in it searches rootView.
		rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
		setUp();
		
		return rootView;
	}
	
	private void setUp() {
		etName=(EditText)rootView.findViewById(R.id.et_name);
		etEmail=(EditText)rootView.findViewById(R.id.et_email);
		etPhoneNumber=(EditText)rootView.findViewById(R.id.et_phone_number);
		
		etContent=(EditText)rootView.findViewById(R.id.et_content);
		
		etTitle=(EditText)rootView.findViewById(R.id.et_title);
		// Not focusable, so the keyboard never opens for it; a click shows the title dialog
		// instead.
		etTitle.setFocusable(false);
		etTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertTitles.show();
			}
		});
		
		// Built after the click listener above, which works because the dialog is only used once a
		// click arrives; -1 means no entry is preselected.
		alertTitles = new AlertDialog.Builder(getActivity())
	      .setSingleChoiceItems(titlesNamesArr, -1,new DialogInterface.OnClickListener() {
	    	 
		    // i is the index of the tapped entry, so it matches titlesNamesArr; the dialog closes
		    // as soon as one is chosen.
		    public void onClick(DialogInterface dialogInterface, int i) {
		    	etTitle.setText(titlesNamesArr[i]);
		    	alertTitles.dismiss();
		    }
		    
		}).setTitle("أختر عنوان الرسالة").create();
		
		
		btnSend =(Button)rootView.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		
		layoutProgress=(LinearLayout)rootView.findViewById(R.id.layout_parent_progress);
		
		ivProgress =(ImageView)rootView.findViewById(R.id.iv_progress);
		// The animation is started once here; send only toggles the visibility of the progress
		// layout around it.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_logo_animation);
		ivProgress.startAnimation(animation);
	}

	// Escapes user input before it is placed in the query string
	private static String encode(String value) {
		try {
			// UTF-8 is required on every Java platform, so the fallback to the raw value is not
			// reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void send(){
		// Checks run in this order and only the first failure is reported; for example, a bad
		// email with an empty name shows only the wrong-email toast.
		if (!Utility.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
		}
		else if (Utility.stringMatch(etEmail.getText().toString(), "")){
			Toast.makeText(getActivity(), getString(R.string.err_enter_email), Toast.LENGTH_SHORT).show();
		}
		else if(!Utility.isValidEmail(etEmail.getText().toString())){
			Toast.makeText(getActivity(), getString(R.string.err_wrong_email), Toast.LENGTH_SHORT).show();
		}
		else if(Utility.stringMatch(etName.getText().toString(),"")){
			Toast.makeText(getActivity(), getString(R.string.err_enter_name), Toast.LENGTH_SHORT).show();
		}
		else if(Utility.stringMatch(etPhoneNumber.getText().toString(),"")){
			Toast.makeText(getActivity(), getString(R.string.err_enter_phone_number), Toast.LENGTH_SHORT).show();
		}
		else if(Utility.stringMatch(etTitle.getText().toString(),"")){
			Toast.makeText(getActivity(), getString(R.string.err_enter_message_title), Toast.LENGTH_SHORT).show();
		}
		else if(Utility.stringMatch(etContent.getText().toString(),"")){
			Toast.makeText(getActivity(), getString(R.string.err_enter_message_content), Toast.LENGTH_SHORT).show();
		}
		else{
			// Each value is percent-encoded, so an ampersand or space in the message cannot break
			// the query; a space becomes a plus sign.
			String url=Constants.CONTACT_US_URL + "?"
					+"name="+encode(etName.getText().toString())
					+"&email="+encode(etEmail.getText().toString())
					+"&phone="+encode(etPhoneNumber.getText().toString())
					+"&subject="+encode(etTitle.getText().toString())
					+"&message="+encode(etContent.getText().toString())
					;
			layoutProgress.setVisibility(View.VISIBLE);
			StringRequest req = new StringRequest(Request.Method.GET, url,
	                new Response.Listener<String>() {

	                    @Override
	                    public void onResponse(String response) {
	                    	// Hidden before the isAdded check so the progress layout is cleared
	                    	// even when the toast is skipped.
	                    	layoutProgress.setVisibility(View.INVISIBLE);
	                    	if (!isAdded()) return; // the page was left before the reply came
	                    	// Any reply that Utility.stringMatch does not match with "true" is
	                    	// reported as a failed send.
	                    	if(Utility.stringMatch(response, "true") ){
	                    		Toast.makeText(getActivity(), getString(R.string.msg_send_success), Toast.LENGTH_LONG).show();
	                    	}
	                    	else{
	                    		Toast.makeText(getActivity(), getString(R.string.err_send), Toast.LENGTH_LONG).show();
	                    	}
	                    	
	                    }
	                },  new Response.ErrorListener() {

	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	layoutProgress.setVisibility(View.INVISIBLE);
	                    	if (!isAdded()) return; // the page was left before the reply came
		                
	                    	Toast.makeText(getActivity(), getString(R.string.err_connect_to_server), Toast.LENGTH_LONG).show();
	                    }
	                }) {
	            };
	      
	        App.getInstance().addToRequestQueue(req, "ContactUS");
		}
	}
}
