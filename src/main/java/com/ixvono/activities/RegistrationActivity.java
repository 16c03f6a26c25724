/*
 * Shows a dialog-styled sign-up window that collects name, email, password with confirmation,
 * phone number and a group picked from a single-choice dialog. It sends them as query parameters
 * of a GET request and closes on a "true" Status. onCreate styles the window and calls setUp,
 * which sizes the window, wires the views and builds the group dialog; the register button drives
 * register(). The chosen group's id travels from the dialog to the request through the group
 * field's tag. Unlike the login screen, success stores nothing and sets no result.
 */
package com.ixvono.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegistrationActivity extends AppCompatActivity {
    EditText etName, etEmail, etPassword, etConfirmPassword, etPhoneNumber, etGroup;
    Button btnRegister;
    ImageButton btnClose;

    /**
     * Built once in setUp and shown again on each tap of the group field.
     */
    AlertDialog alertGroups;
    /**
     * Parallel arrays: the name at position i maps to the id at position i, so both must keep the
     * same length and order.
     */
    String[] groupsNamesArr = new String[]{"كل منهما", "فردى", "أعمال"};
    int[] groupsIdsArr = new int[]{1, 2, 3};

    // layout progress
    LinearLayout layoutProgress;
    ImageView ivProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//for clear the transparent in edge of activity
        getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;//for add animation to activity

        // setUp looks up views, so it can only run after this layout is inflated.
        setContentView(R.layout.activity_registration);
        setUp();
    }

    private void setUp() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Same sizing as the login window, display width minus 55 pixels, e.g. a 720-pixel display
        // gives a 665-pixel window.
        wmlp.width = width - 55;

        getWindow().setAttributes(wmlp);

        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);

        etGroup = (EditText) findViewById(R.id.et_group);
        // Not focusable, so a tap neither opens the keyboard nor allows typing but reaches the
        // click listener instead; the field's text can then come only from the dialog.
        etGroup.setFocusable(false);
        etGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertGroups is assigned a few lines below, which works because this listener
                // only runs on a later tap, after setUp has finished.
                alertGroups.show();
            }
        });

        // create alert group selection, no group selected initially
        alertGroups = new AlertDialog.Builder(this).setSingleChoiceItems(groupsNamesArr, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position; e.g. tapping the third entry sets the text to that
                // name and the tag to "3", the value register() sends as groupId.
                etGroup.setText(groupsNamesArr[which]);
                etGroup.setTag(groupsIdsArr[which] + "");
                // Dismissing right away makes one tap both choose and close, with no confirm
                // button.
                alertGroups.dismiss();
            }
        }).setTitle("أختر المجموعة").create();

        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        btnClose = (ImageButton) findViewById(R.id.btn_close_page);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // prepare layout progress
        layoutProgress = (LinearLayout) findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);

        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_logo_animation);
        ivProgress.startAnimation(rotateAnimation);
    }

    /**
     * Checks run in order (network, name, empty email, email format, empty password, confirmation,
     * phone, group), and the first one that fails shows its message and stops.
     */
    private void register() {
        // check validation of entered data
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        } else if (Utility.stringMatch(etName.getText().toString(), "")) {
            Toast.makeText(this, getString(R.string.err_enter_name), Toast.LENGTH_SHORT).show();
            return;
        } else if (Utility.stringMatch(etEmail.getText().toString(), "")) {
            Toast.makeText(this, getString(R.string.err_enter_email), Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utility.isValidEmail(etEmail.getText().toString())) {
            Toast.makeText(this, getString(R.string.err_wrong_email), Toast.LENGTH_SHORT).show();
            return;
        } else if (Utility.stringMatch(etPassword.getText().toString(), "")) {
            Toast.makeText(this, getString(R.string.err_enter_password), Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utility.stringMatch(etPassword.getText().toString(), etConfirmPassword.getText().toString())) {
            Toast.makeText(this, getString(R.string.err_password_not_match), Toast.LENGTH_SHORT).show();
            return;
        } else if (Utility.stringMatch(etPhoneNumber.getText().toString(), "")) {
            Toast.makeText(this, getString(R.string.err_enter_phone_number), Toast.LENGTH_SHORT).show();
            return;
        } else if (Utility.stringMatch(etGroup.getText().toString(), "")) {
            Toast.makeText(this, getString(R.string.err_choose_group), Toast.LENGTH_SHORT).show();
            return;
        }

        // Text fields are Uri.encoded; the group id is taken from the tag as is, and it holds only
        // the digits copied from groupsIdsArr.
        String url = Constants.REGISTER_URL + "?email=" + Uri.encode(etEmail.getText().toString()) + "&password=" + Uri.encode(etPassword.getText().toString()) + "&name=" + Uri.encode(etName.getText().toString()) + "&mobileNumber=" + Uri.encode(etPhoneNumber.getText().toString()) + "&groupId=" + etGroup.getTag().toString();

        // show layout progress
        layoutProgress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the overlay goes away even when parsing fails.
                        layoutProgress.setVisibility(View.INVISIBLE);

                        try {
                            String fixedResponse = Utility.fixEncoding(response);
                            JSONObject jRoot = new JSONObject(fixedResponse);
                            String sStatus = jRoot.getString("Status");
                            // Only a Status string of "true" counts as success; otherwise the user
                            // stays on this screen with the entered values.
                            if (Utility.stringMatch(sStatus, "true")) {
                                // successful register
                                Toast.makeText(RegistrationActivity.this, getString(R.string.msg_successful_register), Toast.LENGTH_LONG).show();
                                // finish() is called without setResult, so a caller waiting for a
                                // result receives RESULT_CANCELED.
                                finish();

                            } else {
                                Toast.makeText(RegistrationActivity.this, getString(R.string.err_register_user), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegistrationActivity.this, getString(R.string.err_in_server_data), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        layoutProgress.setVisibility(View.INVISIBLE);
                        // Timeouts and non-2xx statuses from Volley all end with this one
                        // connection message.
                        Toast.makeText(RegistrationActivity.this, getString(R.string.err_connect_to_server), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
        };

        // Queued on the shared App queue with the "Register" tag.
        App.getInstance().addToRequestQueue(request, "Register");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper lets that library apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
