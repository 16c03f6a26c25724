/*
 * Shows the signed-in user's requests grouped by status and opens the list for a chosen group.
 * setUp binds seven status buttons and asks the server for per-status counts, which are written
 * into the button labels. Tapping a button stores a title, a status number and a payment flag in
 * fields, then fetches the requests with that status. When the reply arrives, parseRequests reads
 * those fields, turns each JSON item into a Request model and looks up its service in the category
 * lists held by SessionClass. It then passes the list to RequestsActivity through
 * SessionClass.currentRequests and Intent extras.
 */
package com.ixvono.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvono.App;
import com.ixvono.R;
import com.ixvono.activities.RequestsActivity;
import com.ixvono.models.MainCategory;
import com.ixvono.models.Request;
import com.ixvono.models.Service;
import com.ixvono.utils.Constants;
import com.ixvono.utils.MySharedPreferences;
import com.ixvono.utils.SessionClass;
import com.ixvono.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsFragment extends Fragment {
    View rootView;
    TextView tvNew,tvWaitPayment,tvUnderWork,tvDone,tvRefused,tvCanceled,tvExpired;
    RelativeLayout btnCanceled,btnDone,btnExpired,btnNew,btnRefused,btnUnderWork,btnWaitPayment;
    LinearLayout layoutProgress;
    ImageView ivProgress;
    /**
     * Set by the button tapped last. parseRequests reads these fields later, both to build each
     * request's option lines and as Intent extras, so they must be set before getNewRequests is
     * called.
     */
    String currentRequestsTitle="";
    boolean isNeedPayment=false;
    /**
     * The status number sent to the server, as wired in setUp: 1 new, 2 waiting payment, 4 under
     * work, 5 done, 6 refused, 7 canceled, 8 expired.
     */
    int currentRequestsType=0;
    MySharedPreferences mMySharedPreferences;
    public RequestsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_requests, container, false);
        setUp();
        return rootView;
    }

    private void setUp() {
        tvNew= (TextView) rootView.findViewById(R.id.tv_requests_new);
        btnNew= (RelativeLayout) rootView.findViewById(R.id.btn_requests_new);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener makes the same three assignments with its own values before
                // fetching. Only the waiting-payment button sets isNeedPayment to true.
                currentRequestsTitle=getString(R.string.requests_new);
                isNeedPayment=false;
                currentRequestsType=1;
                getNewRequests("1");
            }
        });
        tvWaitPayment= (TextView) rootView.findViewById(R.id.tv_requests_waiting_payment);
        btnWaitPayment= (RelativeLayout) rootView.findViewById(R.id.btn_requests_waiting_payment);
        btnWaitPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRequestsTitle=getString(R.string.requests_waiting_payment);
                // The waiting-payment group is the only one whose items have CurrentPrice read in
                // parseRequests, which happens only while this flag is true.
                isNeedPayment=true;
                currentRequestsType=2;
                getNewRequests("2");
            }
        });
        tvUnderWork= (TextView) rootView.findViewById(R.id.tv_requests_under_work);
        btnUnderWork= (RelativeLayout) rootView.findViewById(R.id.btn_requests_under_work);
        btnUnderWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRequestsTitle=getString(R.string.requests_under_work);
                isNeedPayment=false;
                currentRequestsType=4;
                getNewRequests("4");
            }
        });
        tvDone= (TextView) rootView.findViewById(R.id.tv_requests_done);
        btnDone= (RelativeLayout) rootView.findViewById(R.id.btn_requests_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRequestsTitle=getString(R.string.requests_done);
                isNeedPayment=false;
                currentRequestsType=5;
                getNewRequests("5");
            }
        });
        tvRefused= (TextView) rootView.findViewById(R.id.tv_requests_refused);
        btnRefused= (RelativeLayout) rootView.findViewById(R.id.btn_requests_refused);
        btnRefused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRequestsTitle=getString(R.string.requests_refused);
                isNeedPayment=false;
                currentRequestsType=6;
                getNewRequests("6");
            }
        });
        tvCanceled= (TextView) rootView.findViewById(R.id.tv_requests_canceled);
        btnCanceled= (RelativeLayout) rootView.findViewById(R.id.btn_requests_canceled);
        btnCanceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRequestsTitle=getString(R.string.requests_canceled);
                isNeedPayment=false;
                currentRequestsType=7;
                getNewRequests("7");
            }
        });
        tvExpired= (TextView) rootView.findViewById(R.id.tv_requests_expired);
        btnExpired= (RelativeLayout) rootView.findViewById(R.id.btn_requests_expired);
        btnExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRequestsTitle=getString(R.string.requests_expired);
                isNeedPayment=false;
                currentRequestsType=8;
                getNewRequests("8");
            }
        });

        layoutProgress = (LinearLayout) rootView.findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) rootView.findViewById(R.id.iv_progress);
        Animation startRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_logo_animation);
        ivProgress.startAnimation(startRotateAnimation);
        mMySharedPreferences=new MySharedPreferences(getActivity());
        // The counts are fetched each time the view is created. This call comes last so
        // mMySharedPreferences and the progress views already exist.
        getRequestsNumber();
    }

    /**
     * A successful reply passes the Items array to parseRequests, which either opens the list
     * screen or shows the empty-list toast. A Status other than "true", or a parse failure, shows
     * nothing; only the stack trace is printed.
     */
    private void getNewRequests(String requestFlag) {
        // check if ther is internet connection
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        String url=Constants.REQUESTS_URL + "?userId="+mMySharedPreferences.getInt("id")
                +"&requestStatus="+requestFlag;
        //showProgress
        layoutProgress.setVisibility(View.VISIBLE);
        // Request.Method is fully qualified because the imported Request in this file is the app's
        // model class.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //hide Progress
                layoutProgress.setVisibility(View.INVISIBLE);
                // Hiding the overlay comes first so it clears even after the fragment has gone.
                // After detach getString would throw, so the reply is dropped.
                if (!isAdded()) return; // the page was left before the reply came
                try {
                    response = Utility.fixEncoding(response);
                    JSONObject jsonResponse = new JSONObject(response);
                    if (Utility.stringMatch(jsonResponse.getString("Status"), "true")) {
                        parseRequests(jsonResponse.getJSONArray("Items"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        App.getInstance().addToRequestQueue(request, "GEtRequests");
    }

    /**
     * This method and getNewRequests share one progress layout, so whichever reply arrives first
     * hides it.
     */
    private void getRequestsNumber() {
        // check if ther is internet connection
        if (!Utility.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        String url=Constants.GET_CLIENT_SUMMARY_URL + "?userId="+mMySharedPreferences.getInt("id");
        //showProgress
        layoutProgress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //hide Progress
                layoutProgress.setVisibility(View.INVISIBLE);
                if (!isAdded()) return; // the page was left before the reply came
                try {
                    response = Utility.fixEncoding(response);
                    JSONObject jsonResponse = new JSONObject(response);
                    if(Utility.stringMatch(jsonResponse.getString("Status"),"true")){
                        JSONObject jsonItems=jsonResponse.getJSONObject("Items");
                        // Html.fromHtml treats the newline as whitespace and breaks the line at
                        // <br>. Example: a ClientNew of 3 shows the new-requests title with "( 3
                        // )" in red on the next line. A missing or non-numeric key makes getInt
                        // throw, which skips the remaining labels; labels already set keep their
                        // new text.
                        tvNew.setText(Html.fromHtml(getString(R.string.requests_new)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClientNew")+" )</font>"));
                        tvWaitPayment.setText(Html.fromHtml(getString(R.string.requests_waiting_payment)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClientApproved")+" )</font>"));
                        tvUnderWork.setText(Html.fromHtml(getString(R.string.requests_under_work)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClientInProgress")+" )</font>"));
                        tvDone.setText(Html.fromHtml(getString(R.string.requests_done)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClinetAccomplished")+" )</font>"));
                        tvRefused.setText(Html.fromHtml(getString(R.string.requests_refused)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClientRefused")+" )</font>"));
                        tvCanceled.setText(Html.fromHtml(getString(R.string.requests_canceled)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClientCanceled")+" )</font>"));
                        tvExpired.setText(Html.fromHtml(getString(R.string.requests_expired)+"\n<br><font color='red'>( "
                                +jsonItems.getInt("ClientExpired")+" )</font>"));
                    }
                    jsonResponse.get("status");
                } catch (JSONException e) {
                    e.printStackTrace();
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
        App.getInstance().addToRequestQueue(request, "GetClientSummary");
    }

    /**
     * Items keep server order. A missing key in any item throws out of this method to the caller's
     * catch, so no list is shown for that reply.
     */
    private void parseRequests(JSONArray itemsArray) throws JSONException {
        ArrayList<Request> requests=new ArrayList<>();
        for(int i=0;i<itemsArray.length();i++){
            Request oneRequest=new Request();
            oneRequest.setId(itemsArray.getJSONObject(i).getInt("Id"));
            oneRequest.setCount(itemsArray.getJSONObject(i).getInt("Count"));
            // CurrentPrice is read only for waiting-payment items; for every other group setPrice
            // is not called.
            if(isNeedPayment)
                oneRequest.setPrice(itemsArray.getJSONObject(i).getInt("CurrentPrice"));
            oneRequest.setDetails(itemsArray.getJSONObject(i).getString("Details"));
            String notes=itemsArray.getJSONObject(i).getString("Notes");
            String duration=itemsArray.getJSONObject(i).getString("TotalDuration");
            ArrayList<String> requestOptions=new ArrayList<>();
            JSONArray arrOptions=itemsArray.getJSONObject(i).getJSONArray("RequestOptions");
            for(int y=0;y<arrOptions.length();y++){
                // Each option becomes one HTML line with a red "Title : " prefix. For example,
                // OptionTitle "Size" and OptionValue "A4" give <font color="#FF0000">Size :
                // </font>A4.
                requestOptions.add("<font color=\"#FF0000\">"+arrOptions.getJSONObject(y).getString("OptionTitle")+" : </font>"+
                arrOptions.getJSONObject(y).getString("OptionValue"));
            }
            ArrayList<String> attachments=new ArrayList<>();
            JSONArray arrAttachments=itemsArray.getJSONObject(i).getJSONArray("Attachments");
            for(int y=0;y<arrAttachments.length();y++){
                attachments.add(arrAttachments.getJSONObject(y).getString("Path"));
            }
            oneRequest.setAttachments(attachments);
            //duration only for waiting payment, under work and done requests
            if(currentRequestsType==2||currentRequestsType==4
                    ||currentRequestsType==5)
            requestOptions.add("<font color=\"#FF0000\">"+getString(R.string.request_duration_header)+"</font>"+duration+getString(R.string.day));
            // The extra lines follow the options in a fixed order: duration for types 2, 4 and 5,
            // then notes for every type except 1. A type-2 item with one option ends with three
            // lines (option, duration, comment), while a type-1 item keeps only its options.
            if(currentRequestsType!=1)
            requestOptions.add("<font color=\"#FF0000\">"+getString(R.string.request_comment_header)+"</font>"+notes);
            oneRequest.setRequestOptions(requestOptions);
            //get Service Title ,Service type
            int serviceId=itemsArray.getJSONObject(i).getInt("ServiceId");
            // The casts hold because getServiceData fills the three slots only with a String
            // title, a String sub-category title and a Boolean. The service type shown is the
            // title of the sub-category that contains the service.
            Object[] objects = getServiceData(serviceId);
            oneRequest.setServiceName((String) objects[0]);
            oneRequest.setServiceType((String) objects[1]);
            oneRequest.setSkipPayment((Boolean) objects[2]);
            requests.add(oneRequest);
        }
        // check if there are requests
        if(requests.size()>0){
            // The list is handed over through the static SessionClass.currentRequests.
            // RequestsActivity receives only the title, the status number and the payment flag as
            // extras.
            SessionClass.currentRequests=requests;
            //start new Activity
            Intent intent=new Intent(getActivity(),RequestsActivity.class);
            intent.putExtra("requests_type",currentRequestsTitle);
            intent.putExtra("requests_type_number",currentRequestsType);
            intent.putExtra("is_need_payment",isNeedPayment);
            startActivity(intent);
        }else{
            // An empty Items array shows this toast instead of opening the list screen.
            Toast.makeText(getActivity(),getString(R.string.err_no_requests),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Searches personal categories before business ones and returns at the first service whose id
     * matches. If nothing matches, the defaults remain: empty title, empty type and skipPayment
     * false. Adding the business categories to a new list leaves SessionClass.personalCategories
     * itself unchanged.
     */
    private Object[] getServiceData(int id){
        Object[] objects={"","",false};
        //find Service in the personal and the business categories
        ArrayList<MainCategory> categories=new ArrayList<>(SessionClass.personalCategories);
        categories.addAll(SessionClass.businessCategories);
        for(int i=0;i<categories.size();i++){
            for(int x=0;x<categories.get(i).getSubCategories().size();x++){
                for(int y=0;y<categories.get(i).getSubCategories().get(x).getServices().size();y++){
                    Service service=categories.get(i).getSubCategories().get(x).getServices().get(y);
                    if(service.getId()==id){
                        objects[0]=service.getTitle();
                        objects[1]=categories.get(i).getSubCategories().get(x).getTitle();
                        objects[2]=service.isSkipPayment();
                        return objects;
                    }
                }
            }
        }
        return objects;
    }

    /**
     * Assigned in onAttach from the host activity.
     */
    OnRequestsSelectedListener activity;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement OnRequestsSelectedListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        activity = (OnRequestsSelectedListener)context;
    }

    // Container Activity must implement this interface
    public interface OnRequestsSelectedListener {
        void onRequestsSelectedFinished();
    }

}
