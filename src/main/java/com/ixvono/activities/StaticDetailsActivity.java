/*
 * Builds a read-only page from two intent extras. It replaces the action bar title with a custom
 * bar that shows page_title and hides that bar's menu button, then renders the named asset file as
 * HTML in the body text view.
 */
package com.ixvono.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.utils.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A static page: the "page_title" extra in the action bar, and the asset "html_file_name" as its
 * body.
 */
public class StaticDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_details);

        // getSupportActionBar returns null when the theme supplies no action bar, so this screen's
        // theme must provide one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.action_bar);
        View rootView = actionBar.getCustomView();
        // The custom view sits inside the support Toolbar; zeroing the Toolbar's insets and
        // padding lets the custom bar span its full width.
        Toolbar parent = (Toolbar) rootView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);
        ((TextView) rootView.findViewById(R.id.tv_action_bar_title)).setText(getIntent().getStringExtra("page_title"));
        // hide menu button
        rootView.findViewById(R.id.btn_menu).setVisibility(View.GONE);

        TextView tvDetails = (TextView) findViewById(R.id.tv_static_details);
        // An unreadable asset makes readAssetsFile return "", which leaves the body empty.
        tvDetails.setText(Html.fromHtml(Utility.readAssetsFile(this, getIntent().getStringExtra("html_file_name"))));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
