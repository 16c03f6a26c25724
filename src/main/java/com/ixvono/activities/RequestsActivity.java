/*
 * Lists the requests held in SessionClass.currentRequests through a RequestsAdapter, under a
 * custom action bar whose title comes from the launching intent. onCreate sets up the action bar
 * first, because setUp writes to the title view found there. Two public entry points act on an
 * order id: callPaymentActivity opens PaymentActivity for a result, and callInsureRequest sends a
 * confirmation GET request, each closing this screen on success. The stored "id" read for the
 * payment link is the value LoginActivity saves after a successful sign-in.
 */
package com.ixvono.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvono.App;
import com.ixvono.R;
import com.ixvono.adapters.RequestsAdapter;
import com.ixvono.utils.Constants;
import com.ixvono.utils.MySharedPreferences;
import com.ixvono.utils.SessionClass;
import com.ixvono.utils.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RequestsActivity extends AppCompatActivity {
    /**
     * Request code for PaymentActivity; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int PAYMENT_FLAG = 1000;
    // action bar item
    TextView tvActionBarTitle;

    // layout progress
    LinearLayout layoutProgress;
    ImageView ivProgress;

    ListView listRequests;

    boolean isNeedPayment = false;
    int requestsType;
    String title;
    MySharedPreferences mMySharedPreferences;

    RequestsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);
        // Must run before setUp, which sets text on the tvActionBarTitle found here.
        setActionBar();
        setUp();
    }

    private void setUp() {
        // Three extras are read: the title string, the type number and the payment flag; a missing
        // boolean reads as false and a missing int as 0.
        Bundle b = getIntent().getExtras();
        title = b.getString("requests_type");
        requestsType = b.getInt("requests_type_number");
        isNeedPayment = b.getBoolean("is_need_payment");

        tvActionBarTitle.setText(title);


        listRequests = (ListView) findViewById(R.id.list_requests);

        // prepare layout progress
        layoutProgress = (LinearLayout) findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);

        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_logo_animation);
        ivProgress.startAnimation(rotateAnimation);

        mMySharedPreferences = new MySharedPreferences(this);

        // The adapter receives the shared static list, and both flags are set right after
        // construction, before the list is attached.
        adapter = new RequestsAdapter(this, SessionClass.currentRequests);
        adapter.isNeedPayment = this.isNeedPayment;
        adapter.requestTypeNumber = requestsType;
        listRequests.setAdapter(adapter);

        listRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.action_bar);

        View rootView = getSupportActionBar().getCustomView();
        // The custom view's parent is the Toolbar; clearing its insets and padding lets the custom
        // layout use the bar's full width.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
        tvActionBarTitle = (TextView) rootView.findViewById(R.id.tv_action_bar_title);

        // hide menu button
        ImageButton btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);
        // The menu button from the shared action bar layout is hidden on this screen.
        btnMenu.setVisibility(View.GONE);
    }

    /**
     * Builds the payment link from the order id and the "id" value stored in MySharedPreferences,
     * passes it as the payment_link extra and waits for the result under PAYMENT_FLAG.
     */
    public void callPaymentActivity(int orderId) {
        // prepare url to call
        String url = "https://services-portal.example/request/" + orderId + "/pay/" + mMySharedPreferences.getInt("id");
        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("payment_link", url);
        startActivityForResult(i, PAYMENT_FLAG);
    }

    public void callInsureRequest(int orderId) {
        // check network availability
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
        } else {
            // Unlike the login and register calls, only a numeric id is appended here, so nothing
            // needs encoding.
            String url = Constants.CONFIRM_REQUEST_URL + "?Id=" + orderId;

            // show layout progress
            layoutProgress.setVisibility(View.VISIBLE);

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            layoutProgress.setVisibility(View.INVISIBLE);

                            // The raw body is compared with "true" directly, without fixEncoding
                            // or JSON parsing.
                            if (Utility.stringMatch(response, "true")) {
                                Toast.makeText(RequestsActivity.this, getString(R.string.msg_request_success_insure), Toast.LENGTH_LONG).show();
                                // RESULT_OK tells the launching activity the order was confirmed
                                // before this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(RequestsActivity.this, getString(R.string.err_request_not_insure), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            layoutProgress.setVisibility(View.INVISIBLE);
                            Toast.makeText(RequestsActivity.this, getString(R.string.err_connect_to_server), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
            };

            App.getInstance().addToRequestQueue(request, "Login");
        }
    }


    //------------------  override methods --------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; a cancelled payment leaves the list
        // open.
        if (resultCode == RESULT_OK && requestCode == PAYMENT_FLAG) {
            // request completed successful
            Toast.makeText(this, getString(R.string.msg_request_completed_success), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with CalligraphyContextWrapper lets the Calligraphy library apply its fonts
        // here as on the other screens.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
