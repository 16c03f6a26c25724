package com.ixvono.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvono.R;
import com.ixvono.utils.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static com.ixvono.utils.Constants.SERVICE_LINK;

/**
 * Shows the link in the extra named by linkKey in a WebView. The page ends on that link plus
 * "/done" once its work is finished; the screen then returns RESULT_OK and closes.
 */
public class ServiceActivity extends AppCompatActivity {

    String linkKey = SERVICE_LINK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        final String link = getIntent().getStringExtra(linkKey);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (Utility.stringMatch(url, link + "/done")) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        webView.loadUrl(link);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
