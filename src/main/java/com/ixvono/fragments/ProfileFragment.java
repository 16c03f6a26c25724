/*
 * Lets the signed-in user edit their name and mobile number and change their password, each
 * through a GET call to the server. setUp binds the views, wires the two buttons to save and
 * update, and fills the profile fields from MySharedPreferences. Both actions check connectivity
 * and required fields, build a query string with URL-encoded values, show the progress overlay and
 * hand a Volley StringRequest to the app-wide queue. Each reply hides the overlay, stops if the
 * fragment is no longer attached, and reads the JSON "Status" field to pick a success or error
 * toast.
 */
package com.ixvono.fragments;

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
import com.ixvono.utils.MySharedPreferences;
import com.ixvono.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProfileFragment extends Fragment {
    View rootView;
    EditText etName,etEmail,etPhoneNumber;
    Button btnSave;
    EditText etOldPassword,etNewPassword,etConfirmNewPassword;
    Button btnUpdate;
    LinearLayout layoutProgress;
    ImageView ivProgress;
    /**
     * Created in setUp and used for the stored user id, email, name and mobile number, which fill
     * the form and build both request URLs.
     */
    MySharedPreferences mMySharedPreferences;


    public ProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.fragment_profile, container, false);
        // setUp must run after inflation because every findViewById call goes through rootView.
        setUp();
        return rootView;
    }

    private void setUp() {
        etName= (EditText) rootView.findViewById(R.id.et_name);
        etEmail= (EditText) rootView.findViewById(R.id.et_email);
        etPhoneNumber= (EditText) rootView.findViewById(R.id.et_phone_number);
        btnSave= (Button) rootView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        etOldPassword= (EditText) rootView.findViewById(R.id.et_old_password);
        etNewPassword= (EditText) rootView.findViewById(R.id.et_new_password);
        etConfirmNewPassword= (EditText) rootView.findViewById(R.id.et_confirm_new_password);
        btnUpdate= (Button) rootView.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        layoutProgress = (LinearLayout) rootView.findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) rootView.findViewById(R.id.iv_progress);
        // The spinner keeps rotating for the fragment's life; progress is shown and hidden only by
        // changing the visibility of layoutProgress.
        Animation startRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_logo_animation);
        ivProgress.startAnimation(startRotateAnimation);
        // Must exist before the fields are filled below. The email field is filled but save does
        // not send it, and update reads the email from preferences rather than from this field.
        mMySharedPreferences=new MySharedPreferences(getActivity());

        //get data
        etName.setText(mMySharedPreferences.getData("full_name"));
        etEmail.setText(mMySharedPreferences.getData("email"));
        etPhoneNumber.setText(mMySharedPreferences.getData("mobile_number"));

    }

    // encode a value for use as a URL query parameter
    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so "Ann Lee" becomes "Ann+Lee" and "a&b" becomes
            // "a%26b", which keeps a value from splitting the query string. If the encoding is
            // rejected, the catch returns the value unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Validates name and phone, then sends them with the stored user id. The same groupId and
     * identityType values go with every call, and email is not part of the request.
     */
    private void save() {
        // check if ther is internet connection
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Name and phone must both be non-empty. The checks stop at the first failure, so only one
        // toast shows.
        if(Utility.stringMatch(etName.getText().toString(),"")){
            Toast.makeText(getActivity(),getString(R.string.err_enter_name),Toast.LENGTH_SHORT).show();
            return;
        }


        if(Utility.stringMatch(etPhoneNumber.getText().toString(),"")){
            Toast.makeText(getActivity(),getString(R.string.err_enter_phone_number),Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: id 42, name "Ann Lee" and phone "0501" give
        // ?id=42&name=Ann+Lee&mobileNumber=0501&groupId=1&identityType=1. The id comes from getInt
        // and is appended without encoding.
        String url=Constants.UPDATE_USER_URL + "?id="+mMySharedPreferences.getInt("id")+"&name="+
                encode(etName.getText().toString())+"&mobileNumber="+encode(etPhoneNumber.getText().toString())+"&groupId=1&identityType=1";
        //showProgress
        layoutProgress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //hide Progress
                layoutProgress.setVisibility(View.INVISIBLE);
                // The overlay is hidden first so it never stays on screen. After detach, getString
                // throws IllegalStateException, so nothing past this point may run.
                if (!isAdded()) return; // the page was left before the reply came
                try {
                    // The reply goes through Utility.fixEncoding before parsing. A non-JSON body
                    // or a missing Status key lands in the JSONException branch and shows the
                    // server-data toast.
                    response = Utility.fixEncoding(response);
                    JSONObject jsonResponse = new JSONObject(response);
                    if(Utility.stringMatch(jsonResponse.getString("Status"),"true")){
                        //successful save data
                        Toast.makeText(getActivity(),getString(R.string.msg_successful_save_user_data),Toast.LENGTH_LONG).show();
                        // The local copies change only after the server confirms the save. They
                        // take the text the fields hold when the reply arrives, so the next setUp
                        // shows the saved values.
                        mMySharedPreferences.addData("full_name",etName.getText().toString());
                        mMySharedPreferences.addData("mobile_number",etPhoneNumber.getText().toString());
                    }else{
                        Toast.makeText(getActivity(),getString(R.string.err_save_user_data),Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.err_in_server_data),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //hide Progress
                layoutProgress.setVisibility(View.INVISIBLE);
                if (!isAdded()) return; // the page was left before the reply came
                // Any Volley failure, including a timeout or an HTTP error status, shows this same
                // connection toast.
                Toast.makeText(getActivity(),getString(R.string.err_connect_to_server),Toast.LENGTH_LONG).show();

            }
        }){

        };
        App.getInstance().addToRequestQueue(request, "UpdateUserData");
    }


    /**
     * Requires the old password and a new password typed the same way twice; the stored email
     * identifies the account. The result is reported only by toast, and no local data changes.
     */
    private void update() {
        // check if ther is internet connection
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        if(Utility.stringMatch(etOldPassword.getText().toString(),"")){
            Toast.makeText(getActivity(),getString(R.string.err_enter_old_password),Toast.LENGTH_SHORT).show();
            return;
        }

        if(Utility.stringMatch(etNewPassword.getText().toString(),"")){
            Toast.makeText(getActivity(),getString(R.string.err_enter_new_password),Toast.LENGTH_SHORT).show();
            return;
        }

        // Because the new password is already known to be non-empty, an empty confirmation fails
        // this comparison.
        if(!Utility.stringMatch(etNewPassword.getText().toString(),etConfirmNewPassword.getText().toString())){
            Toast.makeText(getActivity(),getString(R.string.err_password_not_match),Toast.LENGTH_SHORT).show();
            return;
        }


        // Both passwords are URL-encoded, so a password like "p&ss" arrives as "p%26ss" instead of
        // splitting the query.
        String url=Constants.UPDATE_USER_PASSWORD_URL + "?email="+encode(String.valueOf(mMySharedPreferences.getData("email")))
                +"&oldPassword="+encode(etOldPassword.getText().toString())+"&newPassword="+encode(etNewPassword.getText().toString());
        //showProgress
        layoutProgress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //hide Progress
                layoutProgress.setVisibility(View.INVISIBLE);
                if (!isAdded()) return; // the page was left before the reply came
                try {
                    response = Utility.fixEncoding(response);
                    JSONObject jsonResponse = new JSONObject(response);
                    if(Utility.stringMatch(jsonResponse.getString("Status"),"true")){
                        //successful save data
                        Toast.makeText(getActivity(),getString(R.string.msg_successful_save_user_data),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(),getString(R.string.err_save_user_data),Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.err_in_server_data),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //hide Progress
                layoutProgress.setVisibility(View.INVISIBLE);
                if (!isAdded()) return; // the page was left before the reply came
                Toast.makeText(getActivity(),getString(R.string.err_connect_to_server),Toast.LENGTH_LONG).show();

            }
        }){

        };
        App.getInstance().addToRequestQueue(request, "UpdateUserPassword");
    }

}
