/*
 * Robolectric tests for the launcher screen and for what happens when its catalogue request
 * succeeds or fails. Each test starts MainActivity either directly or through Portal's launch and
 * openBusinessCategory helpers, which idle the main looper until the catalogue reply has filled
 * the grids. The tests then tap grid or drawer items with tapItem and check the views, the static
 * SessionClass fields and the intents Robolectric records. The failure tests change the network
 * state or the backend's reply and read the resulting toast through toastOf.
 */
package com.ixvono;

import static com.ixvono.Portal.launch;
import static com.ixvono.Portal.openBusinessCategory;
import static com.ixvono.Portal.tapItem;
import static com.ixvono.Portal.text;
import static com.ixvono.Portal.toastOf;
import static com.ixvono.Portal.waitUntil;
import static com.ixvono.Portal.whileBackendAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.activities.ContentActivity;
import com.ixvono.activities.MainActivity;
import com.ixvono.utils.SessionClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's catalogue, browsing it, and what the launcher does when the catalogue can't be had. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheCatalogueAndOpensTheTappedCategory() {
        // launch waits only for the business grid's adapter, so the personal grid is assumed to be
        // filled by the same reply.
        MainActivity main = launch();
        GridView personal = main.findViewById(R.id.grid_personal_categories);
        GridView business = main.findViewById(R.id.grid_business_categories);
        // Both counts of two come from the catalogue the backend serves, one grid per category
        // group.
        assertEquals(2, personal.getAdapter().getCount());
        assertEquals(2, business.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row, so the title can be
        // read without the grid ever being laid out.
        TextView title = business.getAdapter().getView(1, null, business).findViewById(R.id.tv_main_category_title);
        assertEquals("الترجمة", title.getText().toString());
        // The parsed catalogue stays in static SessionClass fields down to each service, so later
        // screens read it from there.
        assertEquals("تأشيرة عمل", SessionClass.personalCategories.get(0).getSubCategories().get(0).getServices().get(1).getTitle());

        // tapItem passes a null view to performItemClick, so the item listener must work from the
        // position alone.
        tapItem(personal, 1);
        assertEquals("الخدمات الحكومية", SessionClass.currentCategory.getTitle());
        // Robolectric records started activities without launching them, and
        // getNextStartedActivity removes the intent it returns.
        assertEquals(ContentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subCategoryStacksItsServicesAndBackRestoresTheCategoryTitle() {
        ContentActivity content = openBusinessCategory();
        TextView title = content.getSupportActionBar().getCustomView().findViewById(R.id.tv_action_bar_title);
        assertEquals("تأسيس الشركات", title.getText().toString());

        tapItem(content.findViewById(R.id.grid_subcategories), 0);
        // The services grid belongs to a fragment that is added later, so the looper is idled
        // until that grid exists.
        waitUntil(() -> content.findViewById(R.id.grid_services) != null);
        assertEquals("السجلات التجارية", title.getText().toString());
        GridView services = content.findViewById(R.id.grid_services);
        assertEquals(2, services.getAdapter().getCount());
        TextView service = services.getAdapter().getView(1, null, services).findViewById(R.id.tv_service_title);
        assertEquals("استشارة قانونية", service.getText().toString());

        content.onBackPressed();
        // Back pops the services fragment, and the title is checked only once its grid is gone.
        waitUntil(() -> content.findViewById(R.id.grid_services) == null);
        assertEquals("تأسيس الشركات", title.getText().toString());
    }

    @Test
    public void mainScreenItemFinishesBackToTheLauncher() {
        ContentActivity content = openBusinessCategory();
        ListView drawer = content.findViewById(R.id.list_slider_menu);
        tapItem(drawer, 1);
        assertTrue(content.isFinishing());
    }

    @Test
    public void offlineLauncherToastsAndSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check fails before any request is
        // sent.
        shadowOf(manager).setActiveNetworkInfo(null);
        // A one-element array lets the lambda assign the activity, which a plain local variable
        // could not.
        MainActivity[] main = new MainActivity[1];
        // setup runs the activity through create, start and resume, which is where the
        // connectivity check and its toast happen.
        assertEquals(text(R.string.err_no_internet), toastOf(() -> main[0] = Robolectric.buildActivity(MainActivity.class).setup().get()));
        // the progress layout shows only while a request is out
        assertEquals(View.GONE, main[0].findViewById(R.id.layout_parent_progress).getVisibility());
    }

    @Test
    public void serverErrorAndBadCatalogueEachShowTheirToast() {
        // The 500 reply exercises the connection-error toast, and the 200 reply with an HTML body
        // exercises the bad-data toast. whileBackendAnswers restarts the real backend in a finally
        // block, so later tests still reach it even when an assertion fails.
        whileBackendAnswers(500, "", () -> assertEquals(text(R.string.err_connect_to_server),
                toastOf(() -> Robolectric.buildActivity(MainActivity.class).setup())));
        whileBackendAnswers(200, "<html>down</html>", () -> assertEquals(text(R.string.err_in_server_data),
                toastOf(() -> Robolectric.buildActivity(MainActivity.class).setup())));
    }
}
