/*
 * Shows a dialog-styled window where the user enters an email and asks the server to send their
 * password. setUp sizes the window, wires the send and close buttons and starts the spinner
 * animation on the progress overlay. requestPassword validates the input, shows that overlay and
 * queues a Volley GET request whose listeners hide it again. A "Status" of true in the JSON reply
 * leads to a confirmation dialog that finishes with RESULT_OK; any other outcome only shows a
 * toast and keeps the window open.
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

public class ForgetPasswordActivity extends AppCompatActivity {

    Button btnSend;
    ImageButton btnClose;
    EditText etEmail;

    LinearLayout layoutProgress;
    ImageView ivProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window changes come before setContentView, since a window feature cannot be
        // requested after content is set. The transparent background lets the layout draw its own
        // dialog frame.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;

        setContentView(R.layout.activity_forget_password);

        setUp();
    }

    private void setUp(){

        // Size the dialog-styled window slightly narrower than the screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is in pixels minus 55; for example, a 1080-pixel screen gives a 1025-pixel
        // window. The change only applies once it is passed back through setAttributes.
        params.width = width-55;
        getWindow().setAttributes(params);

        etEmail = (EditText) findViewById(R.id.et_email);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPassword();
            }
        });

        btnClose = (ImageButton) findViewById(R.id.btn_close_page);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutProgress = (LinearLayout) findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_logo_animation);
        // The spinner runs from the start; only the overlay's visibility shows or hides it.
        ivProgress.startAnimation(animation);
    }

    private void requestPassword() {
        // Checks run in order: connectivity, empty field, then email format. The first failure
        // shows its toast and nothing is sent.
        if(!Utility.isNetworkAvailable(ForgetPasswordActivity.this))
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
        else {
            if(Utility.stringMatch(etEmail.getText().toString(), "")) {
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.err_enter_email), Toast.LENGTH_SHORT).show();
            } else if (!Utility.isValidEmail(etEmail.getText().toString())) {
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.err_wrong_email), Toast.LENGTH_SHORT).show();
            } else {

                String url = Constants.GET_USER_PASSWORD_URL + "?userEmail=" + Uri.encode(etEmail.getText().toString());
                layoutProgress.setVisibility(View.VISIBLE);
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The overlay is hidden first so it disappears whether parsing succeeds or
                        // throws.
                        layoutProgress.setVisibility(View.INVISIBLE);

                        try {
                            String fixedResponse = Utility.fixEncoding(response);
                            JSONObject mJsonObject = new JSONObject(fixedResponse);
                            // A missing "Status" key throws JSONException, which lands in the
                            // catch below just like malformed JSON.
                            if(Utility.stringMatch(mJsonObject.getString("Status"), "true")) {

                                // The dialog is not cancelable, so the only way out is its button,
                                // which reports RESULT_OK to the caller before closing.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
                                builder.setMessage("تم إرسال كلمة المرور على البريد الإلكترونى")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                setResult(RESULT_OK);
                                                finish();
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            } else {
                                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.err_register_user), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.err_in_server_data), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network failures and HTTP error statuses both arrive here; the overlay
                        // is hidden and the window stays open for another try.
                        layoutProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.err_connect_to_server), Toast.LENGTH_LONG).show();
                    }
                }){};
                /* Add your Requests to the RequestQueue to execute */
                App.getInstance().addToRequestQueue(request, "GetUserPassword");
            }}

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that this window's inflated views get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
