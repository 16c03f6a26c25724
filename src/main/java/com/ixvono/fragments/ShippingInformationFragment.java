/*
 * Displays shipping information by reading html_files/shipping_information.txt from the app's
 * assets through Utility.readAssetsFile and rendering it in a TextView when the view is created.
 */
package com.ixvono.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.utils.Utility;

public class ShippingInformationFragment extends Fragment {

    View rootView;

    TextView tvShippingInformation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shipping_information, container, false);
        setUp();
        return rootView;
    }

    private void setUp() {
        tvShippingInformation = (TextView) rootView.findViewById(R.id.tv_shipping_information);
        // Html.fromHtml turns the file's markup into styled text, so its tags show as formatting
        // rather than as literal characters.
        tvShippingInformation.setText(Html.fromHtml(Utility.readAssetsFile(getActivity(), "html_files/shipping_information.txt")));
    }

}
