/*
 * Robolectric tests for asking for a service and for the my-requests screens. Tests reach the
 * content screen through Portal, log in through the drawer's login item, and open my requests from
 * drawer item 3. The status counts arrive asynchronously, so myRequests waits until a count label
 * shows its bracketed number. RequestsFragmentScreen.open clicks a status button and builds the
 * RequestsActivity from the recorded intent, and row() reads that activity's list rows. WebViews
 * load nothing here, so each test calls the WebViewClient's onPageStarted with chosen addresses
 * and passes activity results back through receiveResult. List contents are checked through
 * SessionClass.currentRequests after a list opens.
 */
package com.ixvono;

import static com.ixvono.Portal.ADDRESS;
import static com.ixvono.Portal.EMAIL;
import static com.ixvono.Portal.PASSWORD;
import static com.ixvono.Portal.logIn;
import static com.ixvono.Portal.openBusinessCategory;
import static com.ixvono.Portal.tapItem;
import static com.ixvono.Portal.text;
import static com.ixvono.Portal.toastOf;
import static com.ixvono.Portal.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.activities.ContentActivity;
import com.ixvono.activities.PaymentActivity;
import com.ixvono.activities.RequestsActivity;
import com.ixvono.activities.ServiceActivity;
import com.ixvono.adapters.RequestsAdapter;
import com.ixvono.fragments.RequestsFragment;
import com.ixvono.models.Request;
import com.ixvono.utils.MySharedPreferences;
import com.ixvono.utils.SessionClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** Requesting a service, my requests, the request list and paying. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /** Sends the service page's form as its WebView would and returns the address the page ends on. */
    private static String sendServiceForm(String link) throws IOException {
        // Reading getURL after the reply has been consumed gives the address the connection ended
        // on, which differs from link when the server redirects.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The form body carries a count of 2 and a percent-encoded details value, and the
            // saved request is later checked for both.
            out.write("count=2&details=%D8%B9%D8%A7%D8%AC%D9%84".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply finishes the exchange, so the backend has stored the request before
        // the final address is taken.
        connection.getInputStream().close();
        return connection.getURL().toString();
    }

    /**
     * Logging in comes first because the request counts are per user.
     */
    private static RequestsFragmentScreen myRequests(String email, String password) {
        ContentActivity content = openBusinessCategory();
        logIn(content, email, password);
        tapItem(content.findViewById(R.id.list_slider_menu), 3);
        // The counts are complete once the new-requests label shows its bracketed number; the
        // tests expect the form "( n )".
        waitUntil(() -> content.findViewById(R.id.tv_requests_new) != null
                && ((TextView) content.findViewById(R.id.tv_requests_new)).getText().toString().contains("("));
        return new RequestsFragmentScreen(content);
    }

    private static final class RequestsFragmentScreen {
        final ContentActivity content;

        RequestsFragmentScreen(ContentActivity content) {
            this.content = content;
        }

        String count(int id) {
            return ((TextView) content.findViewById(id)).getText().toString();
        }

        /**
         * Clicking a status button may start the list only after a reply arrives, so peek waits
         * without consuming the intent, and getNextStartedActivity then takes it.
         */
        RequestsActivity open(int buttonId) {
            content.findViewById(buttonId).performClick();
            waitUntil(() -> shadowOf(content).peekNextStartedActivity() != null);
            return Robolectric.buildActivity(RequestsActivity.class, shadowOf(content).getNextStartedActivity()).setup().get();
        }
    }

    /**
     * Each call inflates a new row view, so a row toggled earlier does not affect one fetched
     * afterwards.
     */
    private static View row(RequestsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_requests);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void requestingAServiceNeedsLoginThenEndsOnMyRequests() throws IOException {
        // The account is created over HTTP before the app logs in with it.
        Portal.register("requester@ixvono.test", "req1");
        ContentActivity content = Portal.openCategory(R.id.grid_personal_categories);
        tapItem(content.findViewById(R.id.grid_subcategories), 0);
        waitUntil(() -> content.findViewById(R.id.grid_services) != null);
        GridView services = content.findViewById(R.id.grid_services);
        // Tapping a service while logged out shows the must-login toast.
        assertEquals(text(R.string.must_login_first), toastOf(() -> tapItem(services, 0)));

        logIn(content, "requester@ixvono.test", "req1");
        tapItem(services, 0);
        // After login, the same tap starts the service page for a result.
        IntentForResult started = shadowOf(content).getNextStartedActivityForResult();
        String link = started.intent.getStringExtra("service_link");
        // The expected link is the backend address, the service path and the user id that login
        // saved under "id".
        int userId = new MySharedPreferences(content).getInt("id");
        assertEquals(ADDRESS + "/services/tourist-visa/1/requests/" + userId, link);

        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, started.intent).setup().get();
        WebView web = service.findViewById(R.id.web_view);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Calling onPageStarted with the opening address itself leaves the page open.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        assertFalse(service.isFinishing());
        // The address the form submission ends on makes the service page finish with RESULT_OK.
        shadowOf(web).getWebViewClient().onPageStarted(web, sendServiceForm(link), null);
        assertTrue(service.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(service).getResultCode());

        // Passing RESULT_OK back makes the content screen show my requests, where the new count
        // now reads one.
        shadowOf(content).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitUntil(() -> content.findViewById(R.id.tv_requests_new) != null
                && ((TextView) content.findViewById(R.id.tv_requests_new)).getText().toString().contains("( 1 )"));
        TextView title = content.getSupportActionBar().getCustomView().findViewById(R.id.tv_action_bar_title);
        assertEquals(text(R.string.my_requests), title.getText().toString());

        // Opening the new-requests list fills SessionClass.currentRequests, and its first entry
        // carries the submitted form's count and details.
        new RequestsFragmentScreen(content).open(R.id.btn_requests_new);
        Request request = SessionClass.currentRequests.get(0);
        assertEquals(2, request.getCount());
        assertEquals("عاجل", request.getDetails());
        assertEquals("تأشيرة سياحية", request.getServiceName());
        assertEquals("التأشيرات", request.getServiceType());
    }

    @Test
    public void myRequestsCountsEachStatusAndOpensItsList() {
        // The shared account holds exactly one request in each of the five statuses checked here.
        RequestsFragmentScreen screen = myRequests(EMAIL, PASSWORD);
        assertTrue(screen.count(R.id.tv_requests_new).contains("( 1 )"));
        assertTrue(screen.count(R.id.tv_requests_done).contains("( 1 )"));
        assertTrue(screen.count(R.id.tv_requests_refused).contains("( 1 )"));
        assertTrue(screen.count(R.id.tv_requests_canceled).contains("( 1 )"));
        assertTrue(screen.count(R.id.tv_requests_expired).contains("( 1 )"));

        RequestsActivity refused = screen.open(R.id.btn_requests_refused);
        TextView title = refused.getSupportActionBar().getCustomView().findViewById(R.id.tv_action_bar_title);
        assertEquals(text(R.string.requests_refused), title.getText().toString());
        assertEquals(1, SessionClass.currentRequests.size());
        Request request = SessionClass.currentRequests.get(0);
        assertEquals(106, request.getId());
        assertEquals("إصدار سجل تجاري", request.getServiceName());
        assertEquals("السجلات التجارية", request.getServiceType());

        // replies that come after the page is left are dropped: a status list, then the counts
        ContentActivity content = screen.content;
        // leaveBeforeReply requests the done list and then taps drawer item 11 before the reply
        // arrives; waitUntil fails the test if the old page's progress is still visible after ten
        // seconds.
        Portal.leaveBeforeReply(content, () -> content.findViewById(R.id.btn_requests_done).performClick(), 11);
        View[] progress = new View[1];
        // The callback captures the progress layout of each RequestsFragment view as it is
        // created, because the fragment the next tap opens has no view yet. The false argument
        // limits the callback to fragments of this manager.
        content.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                // Views of other fragments keep the earlier value, so the page opened by item 11
                // cannot overwrite it.
                progress[0] = fragment instanceof RequestsFragment ? view.findViewById(R.id.layout_parent_progress) : progress[0];
            }
        }, false);
        // Opening my requests and leaving it at once makes the counts reply arrive after its page
        // is gone.
        tapItem(content.findViewById(R.id.list_slider_menu), 3);
        tapItem(content.findViewById(R.id.list_slider_menu), 11);
        waitUntil(() -> progress[0] != null && progress[0].getVisibility() != View.VISIBLE);
    }

    @Test
    public void aStatusWithNoRequestsSaysSo() {
        // A fresh account has no requests, so the refused button shows a toast instead of a list.
        Portal.register("empty@ixvono.test", "empty1");
        RequestsFragmentScreen screen = myRequests("empty@ixvono.test", "empty1");
        assertTrue(screen.count(R.id.tv_requests_refused).contains("( 0 )"));
        assertEquals(text(R.string.err_no_requests), toastOf(() -> screen.content.findViewById(R.id.btn_requests_refused).performClick()));
    }

    @Test
    public void requestRowShowsItsFieldsTogglesDetailsAndOpensAttachments() {
        // Row 0 of the done list is request 105.
        RequestsActivity list = myRequests(EMAIL, PASSWORD).open(R.id.btn_requests_done);
        View row = row(list, 0);
        assertEquals("رقم الطلب: 105", ((TextView) row.findViewById(R.id.tv_request_number)).getText().toString());
        assertEquals("العدد: 1", ((TextView) row.findViewById(R.id.tv_request_count)).getText().toString());
        assertEquals("الخدمة: ترجمة مستندات", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("النوع: ترجمة معتمدة", ((TextView) row.findViewById(R.id.tv_service_type)).getText().toString());
        assertEquals("التفاصيل: ترجمة عقد", ((TextView) row.findViewById(R.id.tv_request_details)).getText().toString());
        LinearLayout options = row.findViewById(R.id.layout_list_request_options);
        // the option, then the duration and the notes that done requests add, two a line
        assertEquals(2, options.getChildCount());
        assertEquals("اللغة : الفرنسية", ((TextView) options.getChildAt(0).findViewById(R.id.tv_option_1)).getText().toString());
        assertEquals("المدة: 2 يوم", ((TextView) options.getChildAt(0).findViewById(R.id.tv_option_2)).getText().toString());
        assertEquals("ملاحظات: تم التسليم", ((TextView) options.getChildAt(1).findViewById(R.id.tv_option_1)).getText().toString());

        View details = row.findViewById(R.id.layout_list_request_details);
        assertEquals(View.GONE, details.getVisibility());
        // Each click on the main part of the row toggles the details between GONE and VISIBLE.
        row.findViewById(R.id.layout_list_request_main).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        row.findViewById(R.id.layout_list_request_main).performClick();
        assertEquals(View.GONE, details.getVisibility());

        LinearLayout attachments = row.findViewById(R.id.layout_list_request_attachments);
        // The attachment is the second child of the container, and clicking its label fires an
        // ACTION_VIEW intent for its address.
        assertEquals(1 + 1, attachments.getChildCount());
        attachments.getChildAt(1).findViewById(R.id.tv_attachment).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://files.ixvono.test/105/done.pdf"), view.getData());
    }

    @Test
    public void priceAttachmentsAndBuyButtonFollowTheRequestType() {
        RequestsActivity activity = myRequests(EMAIL, PASSWORD).open(R.id.btn_requests_done);
        // A hand-built request with one attachment and a price of 250 goes into a separate
        // adapter, so the type fields can change between getView calls.
        Request request = new Request();
        request.setRequestOptions(new ArrayList<>());
        request.setAttachments(new ArrayList<>(Arrays.asList("https://files.ixvono.test/1.pdf")));
        request.setPrice(250);
        RequestsAdapter adapter = new RequestsAdapter(activity, new ArrayList<>(Arrays.asList(request)));
        // For each type, the price shows only for 2, 4 and 5, attachments show for types up to 5,
        // and the buy button shows only for 2, where isNeedPayment is also set. For example, type
        // 4 shows the price and attachments but no buy button, while type 6 hides all three. The
        // price text is set even when the label is hidden.
        for (int type : new int[]{1, 2, 4, 5, 6, 7, 8}) {
            adapter.requestTypeNumber = type;
            adapter.isNeedPayment = type == 2;
            View row = adapter.getView(0, null, null);
            boolean priceShown = type == 2 || type == 4 || type == 5;
            boolean attachmentsShown = type <= 5;
            assertEquals("price of type " + type, priceShown ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_request_price).getVisibility());
            assertEquals("السعر: 250 ريال", ((TextView) row.findViewById(R.id.tv_request_price)).getText().toString());
            assertEquals("attachments of type " + type, attachmentsShown ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.layout_list_request_attachments).getVisibility());
            assertEquals("buy of type " + type, type == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.btn_buy).getVisibility());
        }
    }

    @Test
    public void waitingRequestIsConfirmedOrPaidByItsService() {
        RequestsFragmentScreen screen = myRequests(EMAIL, PASSWORD);
        RequestsActivity waiting = screen.open(R.id.btn_requests_waiting_payment);
        // The list intent is kept so the list can be rebuilt after this activity finishes.
        Intent listIntent = waiting.getIntent();
        // a row opened and then reused for another request shows that one closed
        View opened = row(waiting, 0);
        opened.findViewById(R.id.layout_list_request_main).performClick();
        ListView list = waiting.findViewById(R.id.list_requests);
        // Passing the opened row as convertView for position 1 shows that a reused row starts with
        // its details closed.
        assertEquals(View.GONE, list.getAdapter().getView(1, opened, list).findViewById(R.id.layout_list_request_details).getVisibility());

        Button pay = row(waiting, 0).findViewById(R.id.btn_buy);
        // Both rows use btn_buy, and the label tells them apart: row 0 completes a paid request,
        // and row 1 confirms one that needs no payment.
        Button confirm = row(waiting, 1).findViewById(R.id.btn_buy);
        assertEquals(text(R.string.complete_request), pay.getText().toString());
        assertEquals(text(R.string.insure_request), confirm.getText().toString());
        assertEquals("السعر: 1500 ريال", ((TextView) row(waiting, 0).findViewById(R.id.tv_request_price)).getText().toString());

        // a paid service goes to the payment page, which the billing stand-in never reports as paid
        pay.performClick();
        IntentForResult payment = shadowOf(waiting).getNextStartedActivityForResult();
        String link = payment.intent.getStringExtra("payment_link");
        // The payment link is built from request 102.
        assertEquals("https://services-portal.example/request/102/pay/1", link);
        PaymentActivity paymentActivity = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
        WebView web = paymentActivity.findViewById(R.id.web_view);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertFalse(paymentActivity.isFinishing());
        // The link with "/done" appended makes the payment page set RESULT_OK.
        shadowOf(web).getWebViewClient().onPageStarted(web, link + "/done", null);
        assertEquals(Activity.RESULT_OK, shadowOf(paymentActivity).getResultCode());
        // A returned RESULT_OK shows the completed toast and closes the waiting list.
        assertEquals(text(R.string.msg_request_completed_success),
                toastOf(() -> shadowOf(waiting).receiveResult(payment.intent, Activity.RESULT_OK, null)));
        assertTrue(waiting.isFinishing());

        // a service that skips payment is confirmed once
        assertEquals(text(R.string.msg_request_success_insure), toastOf(confirm::performClick));
        // The list is rebuilt from its saved intent, and confirming the same request again gets
        // the not-confirmed toast while the list stays open.
        RequestsActivity again = Robolectric.buildActivity(RequestsActivity.class, listIntent).setup().get();
        Button confirmAgain = row(again, 1).findViewById(R.id.btn_buy);
        assertEquals(text(R.string.err_request_not_insure), toastOf(confirmAgain::performClick));
        assertFalse(again.isFinishing());
    }
}
