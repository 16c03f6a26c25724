/*
 * Shows the services of the sub category in SessionClass.currentSubCategory as a grid and, for a
 * logged-in user, opens ServiceActivity for the tapped service. onCreateView inflates the layout
 * and calls setUp, which wires the adapter and click listener. A tap stores the service in
 * SessionClass.currentService and passes a link built from it as an extra. When ServiceActivity
 * returns RESULT_OK, the host ContentActivity is told to show the requests fragment.
 */
package com.ixvono.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixvono.R;
import com.ixvono.activities.ContentActivity;
import com.ixvono.activities.ServiceActivity;
import com.ixvono.adapters.ServicesAdapter;
import com.ixvono.models.Service;
import com.ixvono.utils.MySharedPreferences;
import com.ixvono.utils.SessionClass;

import java.util.ArrayList;

import static com.ixvono.utils.Constants.ID;
import static com.ixvono.utils.Constants.IS_LOGIN;
import static com.ixvono.utils.Constants.SERVICE_BASE_LINK;
import static com.ixvono.utils.Constants.SERVICE_LINK;

public class ServicesFragment extends Fragment {

    View rootView;

    GridView gridServices;

    ArrayList<Service> services = new ArrayList<>();

    ServicesAdapter adapter;

    MySharedPreferences mMySharedPreferences;

    /**
     * Request code given to startActivityForResult and matched in onActivityResult, so only
     * results from ServiceActivity trigger the redirect.
     */
    private final static int FLAG_OPEN_SERVICES_ACTIVITY = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_services, container, false);
        setUp();
        return rootView;
    }

    private void setUp() {
        gridServices = (GridView) rootView.findViewById(R.id.grid_services);
        // Uses the sub category's own list, so currentSubCategory must already be set
        // (SubCategoriesFragment sets it on tap) before this view is created.
        services = SessionClass.currentSubCategory.getServices();
        adapter = new ServicesAdapter(getActivity(), services);
        gridServices.setAdapter(adapter);

        gridServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // mMySharedPreferences is assigned at the end of setUp, after this listener is
                // registered; a tap can only arrive once setUp has returned, so it is set by then.
                if (!mMySharedPreferences.getBoolean(IS_LOGIN))
                    Toast.makeText(getActivity(), getString(R.string.must_login_first), Toast.LENGTH_SHORT).show();
                else {
                    SessionClass.currentService = services.get(position);
                    // For example, a service named Cleaning with id 7 and a stored user id of 42
                    // gives SERVICE_BASE_LINK + "Cleaning/7/requests/42".
                    String serviceLink = SERVICE_BASE_LINK + SessionClass.currentService.getName() + "/" + SessionClass.currentService.getId() + "/requests/" + mMySharedPreferences.getInt(ID);
                    Intent intent = new Intent(getActivity(), ServiceActivity.class);
                    intent.putExtra(SERVICE_LINK, serviceLink);
                    startActivityForResult(intent, FLAG_OPEN_SERVICES_ACTIVITY);
                }

            }
        });

        mMySharedPreferences = new MySharedPreferences(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_OPEN_SERVICES_ACTIVITY) {
                // Assumes the host is ContentActivity; any other host makes this cast throw
                // ClassCastException.
                ContentActivity contentActivity = (ContentActivity) getActivity();
                contentActivity.redirectToRequestsFragment();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
