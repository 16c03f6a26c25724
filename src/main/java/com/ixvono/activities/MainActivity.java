/*
 * Fetches the service catalogue once on creation, parses it into two category trees, and shows
 * each tree in its own grid. setUp wires the grids and starts the spinning progress image, then
 * getServices sends a GET on the shared App queue. The reply fills SessionClass.personalCategories
 * and businessCategories, which the grids' adapters and the click handlers both read by position.
 * A tap stores the chosen category in SessionClass.currentCategory and starts ContentActivity.
 * Each failure path, from no network to a malformed reply, ends in a toast and leaves the grids
 * without adapters.
 */
package com.ixvono.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvono.App;
import com.ixvono.R;
import com.ixvono.adapters.CategoriesAdapter;
import com.ixvono.models.MainCategory;
import com.ixvono.models.Service;
import com.ixvono.models.SubCategory;
import com.ixvono.utils.Constants;
import com.ixvono.utils.SessionClass;
import com.ixvono.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: loads the catalogue and shows its personal and business categories. A tap opens
 * the category in {@link ContentActivity}, whose "main screen" item finishes back here.
 */
public class MainActivity extends AppCompatActivity {

    GridView gridPersonalCategories, gridBusinessCategories;

    // layout progress
    LinearLayout layoutProgress;
    ImageView ivProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUp();
    }

    private void setUp() {
        gridPersonalCategories = (GridView) findViewById(R.id.grid_personal_categories);
        gridPersonalCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes SessionClass.personalCategories directly, so that list must
                // keep the order the adapter was built from. Taps can only arrive once the reply
                // has set an adapter.
                openCategory(SessionClass.personalCategories.get(position));
            }
        });

        gridBusinessCategories = (GridView) findViewById(R.id.grid_business_categories);
        gridBusinessCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(SessionClass.businessCategories.get(position));
            }
        });

        // prepare layout progress
        layoutProgress = (LinearLayout) findViewById(R.id.layout_parent_progress);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);

        // The rotation starts here whether or not getServices goes on to make the progress layout
        // visible.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_logo_animation);
        ivProgress.startAnimation(rotateAnimation);

        // Called last so that the grids and progress views its callbacks use are already found.
        getServices();
    }

    private void openCategory(MainCategory category) {
        // ContentActivity reads the selected category when it builds its first screen
        SessionClass.currentCategory = category;
        startActivity(new Intent(this, ContentActivity.class));
    }

    private void getServices() {
        // Without a network no request is queued and the progress layout is never shown. Since
        // getServices is only reached from onCreate, the grids stay empty for the life of this
        // activity.
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // show layout progress
        layoutProgress.setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.GET, Constants.GET_SERVICES_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden first so the spinner goes away whether the parsing below succeeds
                        // or fails.
                        layoutProgress.setVisibility(View.INVISIBLE);

                        try {
                            // fixEncoding re-reads the body as UTF-8 before parsing, so non-Latin
                            // titles come through intact.
                            JSONObject jRoot = new JSONObject(Utility.fixEncoding(response));
                            // The reply must be an object whose Status reads "true" and whose
                            // Items holds both category arrays. Any other Status shows the
                            // server-data error, and a missing key throws into the catch, which
                            // shows the same toast.
                            if (Utility.stringMatch(jRoot.getString("Status"), "true")) {
                                JSONObject items = jRoot.getJSONObject("Items");
                                // Both lists are assigned before either adapter is set. If the
                                // business array fails to parse, the personal list has already
                                // been replaced in SessionClass, but neither grid gets filled.
                                SessionClass.personalCategories = parseCategories(items.getJSONArray("PersonalCategories"));
                                SessionClass.businessCategories = parseCategories(items.getJSONArray("BusinessCategories"));
                                gridPersonalCategories.setAdapter(new CategoriesAdapter(MainActivity.this, SessionClass.personalCategories));
                                gridBusinessCategories.setAdapter(new CategoriesAdapter(MainActivity.this, SessionClass.businessCategories));
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.err_in_server_data), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, getString(R.string.err_in_server_data), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        layoutProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, getString(R.string.err_connect_to_server), Toast.LENGTH_LONG).show();
                    }
                });

        // Returns at once; the grids fill only when the response listener runs.
        App.getInstance().addToRequestQueue(request, "GetAllServices");
    }

    /**
     * Builds a three-level tree of categories, sub categories and services in the server's order.
     * For example, a category with two sub categories of three services each becomes one
     * MainCategory holding two SubCategory objects of three Service objects each. Every listed key
     * is required: a missing or mistyped field throws JSONException and aborts the whole parse
     * rather than skipping the item. Empty arrays give empty lists.
     */
    private ArrayList<MainCategory> parseCategories(JSONArray arrCategories) throws JSONException {
        ArrayList<MainCategory> categories = new ArrayList<>();
        for (int i = 0; i < arrCategories.length(); i++) {
            JSONObject jCategory = arrCategories.getJSONObject(i);
            ArrayList<SubCategory> subCategories = new ArrayList<>();
            JSONArray arrSubCategories = jCategory.getJSONArray("SubCategories");
            for (int x = 0; x < arrSubCategories.length(); x++) {
                JSONObject jSubCategory = arrSubCategories.getJSONObject(x);
                ArrayList<Service> services = new ArrayList<>();
                JSONArray arrServices = jSubCategory.getJSONArray("Services");
                for (int y = 0; y < arrServices.length(); y++) {
                    JSONObject jService = arrServices.getJSONObject(y);
                    // Id is read with getInt, so a value that cannot be read as a number throws.
                    // SkipPayment must likewise be readable as a boolean.
                    services.add(new Service(jService.getInt("Id"), jService.getString("Title"),
                            jService.getString("Name"), jService.getBoolean("SkipPayment")));
                }
                subCategories.add(new SubCategory(jSubCategory.getString("Title"), services));
            }
            // Image1 is stored as the raw string from the reply. The category is added only after
            // its sub-category list is fully built.
            categories.add(new MainCategory(jCategory.getString("Title"), jCategory.getString("Image1"), subCategories));
        }
        return categories;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
