/*
 * Hosts a category's browsing screen, made of a right-hand navigation drawer, a custom action bar
 * title and one fragment container. setUp builds the drawer from shared preferences, choosing the
 * logged-in or the guest item list. It then loads SubCategoriesFragment and finally the action
 * bar, whose first title comes from SessionClass.currentCategory. Drawer pages go through
 * replaceFragment, which clears the back stack. A chosen subcategory instead stacks a
 * ServicesFragment with addFragment, so Back returns to the list and onBackPressed restores the
 * category title. A login started from the drawer comes back through onActivityResult, and logout
 * rebuilds the guest drawer in place.
 */
package com.ixvono.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.adapters.NavDrawerListAdapter;
import com.ixvono.fragments.ContactUsFragment;
import com.ixvono.fragments.FrequentQuestionsFragment;
import com.ixvono.fragments.PaymentWaysFragment;
import com.ixvono.fragments.ProfileFragment;
import com.ixvono.fragments.RequestsFragment;
import com.ixvono.fragments.ServicesFragment;
import com.ixvono.fragments.ShippingInformationFragment;
import com.ixvono.fragments.SubCategoriesFragment;
import com.ixvono.utils.MySharedPreferences;
import com.ixvono.utils.SessionClass;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Receives callbacks from SubCategoriesFragment and RequestsFragment; the requests callback does
 * nothing here.
 */
public class ContentActivity extends AppCompatActivity implements SubCategoriesFragment.OnSubCategorySelectedListener,RequestsFragment.OnRequestsSelectedListener{

    // Tags
    private static final int FLAG_LOGIN_ACTIVITY = 1000;

    // Components
    MySharedPreferences mMySharedPreferences;
    TextView tvActionBarTitle;
    TextView tvDrawerUserName;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    NavDrawerListAdapter mNavDrawerListAdapter;
    /**
     * Titles of the drawer list now shown, replaced by each setUpDrawer method. Because a header
     * view takes list position 0, the item at list position p has the title drawerTitles[p - 1].
     */
    String[] drawerTitles;

    /**
     * Assigned in setUp before any fragment transaction; replaceFragment and addFragment both rely
     * on it.
     */
    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setUp();
    }

    private void setUp(){

        mMySharedPreferences = new MySharedPreferences(this);
        // assign components
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slider_menu);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the list as parent only to get layout params, not attached; addHeaderView
        // attaches it, which shifts every item's list position up by one.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.drawer_header, mDrawerList, false);
        tvDrawerUserName = (TextView) header.findViewById(R.id.tv_drawer_user_name);
        tvDrawerUserName.setText(mMySharedPreferences.getData("full_name"));
        // Added before any adapter is set, which ListView requires on older Android versions.
        mDrawerList.addHeaderView(header);

        // The stored boolean chooses between the logged-in and guest item arrays.
        if(mMySharedPreferences.getBoolean("is_login")) {
            setUpDrawerWithLogin();
            tvDrawerUserName.setText(mMySharedPreferences.getData("full_name"));
        } else {
            setUpDrawerWith_NOT_Login();
        }

        mFragmentManager = getSupportFragmentManager();

        SubCategoriesFragment mSubCategoriesFragment = new SubCategoriesFragment();
        // The first page is the subcategory list; nothing stacks it, so Back from it leaves the
        // activity.
        replaceFragment(mSubCategoriesFragment, "SubCategoriesFragment");

        // Runs after the fragment is queued. It dereferences SessionClass.currentCategory, so that
        // must be non-null before this activity starts or it throws NullPointerException.
        setActionBar();
    }


    private void setActionBar() {
        // Initialize action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.action_bar);
        View rootView = getSupportActionBar().getCustomView();
        // The custom view's parent is the support Toolbar; zeroing its insets and padding lets the
        // custom layout span the full bar width.
        Toolbar toolbar = (Toolbar) actionBar.getCustomView().getParent();
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setPadding(0,0,0,0);

        tvActionBarTitle = (TextView) rootView.findViewById(R.id.tv_action_bar_title);
        tvActionBarTitle.setText(SessionClass.currentCategory.getTitle());
        ImageButton btnMenu = (ImageButton) rootView.findViewById(R.id.btn_menu);

        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list view itself is the drawer panel, anchored on the right edge, so the
                // button toggles it open or shut.
                if(mDrawerLayout.isDrawerOpen(mDrawerList))
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                else
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    // Replace the current fragment
    public void replaceFragment(Fragment fragment, String tag){

        // Entries that stacked a services list are dropped too, so Back leaves this page at once.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Replace swaps whatever fragments sit in the container and is not added to the back
        // stack, so Back from a drawer page finishes the activity.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frame_container, fragment, tag);
        mFragmentTransaction.commit();
    }

    // Add fragment
    public void addFragment(Fragment fragment, String tag){
        // Unlike replaceFragment, this keeps the current fragment underneath and records the
        // transaction under tag, so Back removes only the added fragment.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.add(R.id.frame_container, fragment, tag);
        mFragmentTransaction.addToBackStack(tag);
        mFragmentTransaction.commit();
    }

    private void setUpDrawerWithLogin() {
        // Rebuilds the drawer for a logged-in user: new titles, a new adapter and a click handler
        // whose position numbers match this array.
        drawerTitles = getResources().getStringArray(R.array.drawer_items_login);
        mNavDrawerListAdapter = new NavDrawerListAdapter(this, drawerTitles);
        mDrawerList.setAdapter(mNavDrawerListAdapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions count from the header at 0; position 1 closes this screen and returns
                // to the previous activity.
                if(position == 1) { // Main screen

                    finish();

                }

                if(position == 2) { // Profile

                    ProfileFragment mProfileFragment = new ProfileFragment();
                    replaceFragment(mProfileFragment, "ProfileFragment");
                    // The title is the clicked item's own text; for example, position 2 reads
                    // drawerTitles[1].
                    tvActionBarTitle.setText(drawerTitles[position - 1]);

                }
                if(position == 3) { // My requests

                    RequestsFragment mRequestsFragment = new RequestsFragment();
                    replaceFragment(mRequestsFragment, "RequestsFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                if(position == 4) { // About ixvono

                    // Static pages open in StaticDetailsActivity with a title and an asset text
                    // path, and leave this activity's fragment untouched.
                    Intent intent = new Intent(ContentActivity.this, StaticDetailsActivity.class);
                    intent.putExtra("page_title", getString(R.string.about_us));
                    intent.putExtra("html_file_name", "html_files/about_us.txt");
                    startActivity(intent);
                }

                if(position == 6) { // Use agreement
                    Intent intent = new Intent(ContentActivity.this, StaticDetailsActivity.class);
                    intent.putExtra("page_title", getString(R.string.use_agreement));
                    intent.putExtra("html_file_name", "html_files/use_agreement.txt");
                    startActivity(intent);
                }

                if(position == 7) { // customer services
                    Intent intent = new Intent(ContentActivity.this, StaticDetailsActivity.class);
                    intent.putExtra("page_title", getString(R.string.customer_services));
                    intent.putExtra("html_file_name", "html_files/customer_service.txt");
                    startActivity(intent);
                }

                if(position == 8) { // My wallet

                    PaymentWaysFragment mPaymentWaysFragment = new PaymentWaysFragment();
                    replaceFragment(mPaymentWaysFragment, "PaymentWaysFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }
                if(position == 9) { // shipping information

                    ShippingInformationFragment mShippingInformationFragment = new ShippingInformationFragment();
                    replaceFragment(mShippingInformationFragment, "ShippingInformationFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                if(position == 10) { // Frequent questions

                    FrequentQuestionsFragment mFrequentQuestionsFragment = new FrequentQuestionsFragment();
                    replaceFragment(mFrequentQuestionsFragment, "FrequentQuestionsFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                if(position == 11) { // Contact us

                    ContactUsFragment mContactUsFragment = new ContactUsFragment();
                    replaceFragment(mContactUsFragment, "ContactUsFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                // Logout

                if(position == 12) {

                    // Logout wipes every stored preference, then swaps in the guest item list and
                    // refreshes the header name from the cleared store.
                    mMySharedPreferences.clearAllSharedPreferences();
                    setUpDrawerWith_NOT_Login();
                    tvDrawerUserName.setText(mMySharedPreferences.getData("full_name"));
                }


                // Runs after every branch, including finish(), so the drawer closes on any click.
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        mDrawerList.setAdapter(mNavDrawerListAdapter);
    }

    private void setUpDrawerWith_NOT_Login() {

        // Guest item list. Its positions differ from the logged-in list, so the same page has a
        // different number here; wallet is 6 here but 8 in the logged-in handler.
        drawerTitles = getResources().getStringArray(R.array.drawer_items_not_login);
        mNavDrawerListAdapter = new NavDrawerListAdapter(this, drawerTitles);
        mDrawerList.setAdapter(mNavDrawerListAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position == 1){ // Main Screen

                    finish();

                }

                if(position == 2){ // About ixvono

                    Intent intent = new Intent(ContentActivity.this, StaticDetailsActivity.class);
                    intent.putExtra("page_title", getString(R.string.about_us));
                    intent.putExtra("html_file_name", "html_files/about_us.txt");
                    startActivity(intent);
                }


                if(position == 4){ // Use agreement
                    Intent intent = new Intent(ContentActivity.this, StaticDetailsActivity.class);
                    intent.putExtra("page_title", getString(R.string.use_agreement));
                    intent.putExtra("html_file_name", "html_files/use_agreement.txt");
                    startActivity(intent);
                }

                if(position == 5) { // customer services
                    Intent intent = new Intent(ContentActivity.this, StaticDetailsActivity.class);
                    intent.putExtra("page_title", getString(R.string.customer_services));
                    intent.putExtra("html_file_name", "html_files/customer_service.txt");
                    startActivity(intent);
                }

                if(position == 6) { // My wallet

                    PaymentWaysFragment mPaymentWaysFragment = new PaymentWaysFragment();
                    replaceFragment(mPaymentWaysFragment, "PaymentWaysFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }
                if(position == 7) { // shipping information

                    ShippingInformationFragment mShippingInformationFragment = new ShippingInformationFragment();
                    replaceFragment(mShippingInformationFragment, "ShippingInformationFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                if(position == 8) { // Frequent questions

                    FrequentQuestionsFragment mFrequentQuestionsFragment = new FrequentQuestionsFragment();
                    replaceFragment(mFrequentQuestionsFragment, "FrequentQuestionsFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                if(position == 9) { // Contact us

                    ContactUsFragment mContactUsFragment = new ContactUsFragment();
                    replaceFragment(mContactUsFragment, "ContactUsFragment");
                    tvActionBarTitle.setText(drawerTitles[position - 1]);
                }

                if(position == 10){ // Login
                    // The result arrives in onActivityResult under FLAG_LOGIN_ACTIVITY, which
                    // switches the drawer to the logged-in list on success.
                    startActivityForResult(new Intent(ContentActivity.this, LoginActivity.class),FLAG_LOGIN_ACTIVITY);
                }

                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        mDrawerList.setAdapter(mNavDrawerListAdapter);

    }

    @Override
    public void onRequestsSelectedFinished() {

    }

    /**
     * Shows the requests page with a fixed title string rather than a drawer title, so it does not
     * depend on which item list is shown.
     */
    public void redirectToRequestsFragment(){
        RequestsFragment mRequestsFragment = new RequestsFragment();
        replaceFragment(mRequestsFragment, "RequestsFragment");
        tvActionBarTitle.setText(getString(R.string.my_requests));
    }

    @Override
    public void onBackPressed() {

        // This is the container's most recently added fragment. A ServicesFragment here means Back
        // will pop it off the stack and reveal the subcategory list, so the title goes back to the
        // category first.
        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.frame_container);
        if(currentFragment instanceof ServicesFragment) {
            tvActionBarTitle.setText(SessionClass.currentCategory.getTitle());
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == FLAG_LOGIN_ACTIVITY) {
            // Any other result, such as the user backing out of login, keeps the guest drawer.
            if(resultCode == RESULT_OK) {
                setUpDrawerWithLogin();
                tvDrawerUserName.setText(mMySharedPreferences.getData("full_name"));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that views inflated here get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onSubCategorySelectedFinished() {

        // Called by SubCategoriesFragment after a subcategory is picked. The services list is
        // stacked over it, and the title switches to SessionClass.currentSubCategory, which must
        // be non-null here.
        ServicesFragment mServicesFragment = new ServicesFragment();
        addFragment(mServicesFragment, "ServicesFragment");
        tvActionBarTitle.setText(SessionClass.currentSubCategory.getTitle());
    }
}
