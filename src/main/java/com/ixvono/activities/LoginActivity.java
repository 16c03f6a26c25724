/*
 * Shows a dialog-styled sign-in window that checks the entered email and password and sends them
 * as query parameters of a GET request. On a "true" Status it stores the returned user fields in
 * MySharedPreferences and closes with RESULT_OK. onCreate styles the window and calls setUp, which
 * sizes the window and wires the views; the login button drives login(), whose Volley callbacks
 * hide the progress overlay and report the outcome by toast. The overlay is shown just before the
 * request is queued and hidden in both the success and error callbacks.
 */
package com.ixvono.activities;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    /**
     * View references are filled in setUp and stay null until it runs, so login() and its
     * callbacks depend on onCreate having completed.
     */
    EditText etEmail, etPassword;
    Button btnLogin;
    ImageButton btnClose;
    TextView tvForgetPassword, tvRegister;

    // layout progress
    LinearLayout layoutProgress;
    ImageView ivProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content; requesting them
        // afterwards makes the framework throw.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//for clear the transparent in edge of activity
        getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;//for add animation to activity

        // setUp must follow setContentView, because findViewById only finds views once the layout
        // is inflated.
        setContentView(R.layout.activity_login);
        setUp();
    }

    private void setUp() {
        // Window width is the display width minus 55 pixels, e.g. a 1080-pixel-wide display gives
        // a 1025-pixel window.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = width - 55;

        // setAttributes is what pushes the changed width to the window.
        getWindow().setAttributes(wmlp);

        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        btnClose = (ImageButton) findViewById(R.id.btn_close_page);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });

        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });

        // prepare layout progress
        layoutProgress = (LinearLayout) findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);

        // The spinner animation is started once here; login() only toggles the overlay's
        // visibility.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_logo_animation);
        ivProgress.startAnimation(rotateAnimation);
    }


    /**
     * Checks run in a fixed order (network, empty email, email format, empty password), and the
     * first one that fails shows its message and returns before any request is built.
     */
    private void login() {
        // check validation of entered data
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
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
        }

        // Both values go through Uri.encode so characters such as & or = cannot split the query,
        // e.g. a password "a&b" is sent as "a%26b".
        String url = Constants.LOGIN_URL + "?userName="
                + Uri.encode(etEmail.getText().toString()) + "&password=" + Uri.encode(etPassword.getText().toString());

        // show layout progress
        layoutProgress.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so views can be
                        // changed here directly.
                        layoutProgress.setVisibility(View.INVISIBLE);

                        try {
                            // The body passes through Utility.fixEncoding before parsing; a
                            // non-JSON body or a missing Status key raises JSONException and lands
                            // in the catch below.
                            String fixedResponse = Utility.fixEncoding(response);
                            JSONObject jRoot = new JSONObject(fixedResponse);
                            String sStatus = jRoot.getString("Status");
                            // Status is read as a string and compared with "true"; any other
                            // value, including "false", is reported as wrong credentials.
                            if (Utility.stringMatch(sStatus, "true")) {
                                // successful login

                                // store login data
                                JSONObject userInfo = jRoot.getJSONObject("Items");
                                // Each field of Items is stored under its own key; getInt and
                                // getString throw if a key is absent, so with a partial Items only
                                // the fields before the missing one get stored and the server-data
                                // error is shown.
                                MySharedPreferences mMySharedPreferences = new MySharedPreferences(LoginActivity.this);
                                mMySharedPreferences.addData("id", userInfo.getInt("Id"));
                                mMySharedPreferences.addData("user_id", userInfo.getString("UserId"));
                                mMySharedPreferences.addData("email", userInfo.getString("Email"));
                                mMySharedPreferences.addData("full_name", userInfo.getString("FullName"));
                                mMySharedPreferences.addData("mobile_number", userInfo.getString("MobielNumber"));
                                mMySharedPreferences.addData("user_type", userInfo.getString("UserType"));
                                // is_login is written last, so it is set only after every user
                                // field was read without error.
                                mMySharedPreferences.addData("is_login", true);

                                // report success and close
                                Toast.makeText(LoginActivity.this, getString(R.string.msg_successful_login), Toast.LENGTH_LONG).show();
                                // RESULT_OK tells an activity that started this one for a result
                                // that the sign-in succeeded.
                                setResult(RESULT_OK);
                                finish();

                            } else {
                                Toast.makeText(LoginActivity.this, getString(R.string.err_wrong_user_name_or_password), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, getString(R.string.err_in_server_data), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        layoutProgress.setVisibility(View.INVISIBLE);
                        // Any Volley failure, such as a timeout or a non-2xx status, ends here
                        // with a generic connection message.
                        Toast.makeText(LoginActivity.this, getString(R.string.err_connect_to_server), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
        };

        // The request is handed to the app-wide queue in App together with the "Login" tag.
        App.getInstance().addToRequestQueue(request, "Login");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets the Calligraphy library
        // apply its fonts to views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
