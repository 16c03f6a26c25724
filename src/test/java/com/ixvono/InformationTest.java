/*
 * Checks the information side of the drawer and the forms that can be sent without an account,
 * under Robolectric. checkDrawer taps rows by position and, for each entry, either waits for the
 * expected fragment in frame_container and compares the action bar title with the row's label, or
 * inspects the intent sent to StaticDetailsActivity. Drawer positions differ between the
 * logged-out and logged-in states, because logging in adds two rows ahead of the information
 * items. The last test removes the active network and checks that each form shows err_no_internet
 * and keeps its progress layout gone.
 */
package com.ixvono;

import static com.ixvono.Portal.EMAIL;
import static com.ixvono.Portal.PASSWORD;
import static com.ixvono.Portal.logIn;
import static com.ixvono.Portal.openBusinessCategory;
import static com.ixvono.Portal.tapItem;
import static com.ixvono.Portal.text;
import static com.ixvono.Portal.toastOf;
import static com.ixvono.Portal.type;
import static com.ixvono.Portal.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.activities.ContentActivity;
import com.ixvono.activities.ForgetPasswordActivity;
import com.ixvono.activities.LoginActivity;
import com.ixvono.activities.RegistrationActivity;
import com.ixvono.activities.StaticDetailsActivity;
import com.ixvono.fragments.ContactUsFragment;
import com.ixvono.fragments.FrequentQuestionsFragment;
import com.ixvono.fragments.PaymentWaysFragment;
import com.ixvono.fragments.ProfileFragment;
import com.ixvono.fragments.RequestsFragment;
import com.ixvono.fragments.ShippingInformationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Contact us, frequent questions, the information pages, and no network on each form. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * Reads the title from the custom view set on the support action bar, not from the ActionBar's
     * own title.
     */
    private static String title(ContentActivity content) {
        TextView title = content.getSupportActionBar().getCustomView().findViewById(R.id.tv_action_bar_title);
        return title.getText().toString();
    }

    private static Fragment shown(ContentActivity content) {
        // The fragment currently in frame_container, or null before one is attached.
        return content.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps each item and checks the page it opens: a fragment with the item's title, or a static page. */
    private static void checkDrawer(ContentActivity content, Map<Integer, Object> pages) {
        ListView drawer = content.findViewById(R.id.list_slider_menu);
        for (Map.Entry<Integer, Object> page : pages.entrySet()) {
            tapItem(drawer, page.getKey());
            // Each map value is either a fragment class or an asset path string, and its type
            // decides which check runs.
            if (page.getValue() instanceof Class) {
                // Waits because the fragment may attach after the tap returns; the title must then
                // equal the label the adapter holds for that row.
                waitUntil(() -> page.getValue().equals(shown(content).getClass()));
                assertEquals(drawer.getAdapter().getItem(page.getKey()), title(content));
            } else {
                // A static page opens as a new activity, so the test takes the intent from the
                // shadow and compares its html_file_name extra with the expected asset path.
                Intent intent = shadowOf(content).getNextStartedActivity();
                assertEquals(StaticDetailsActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(page.getValue(), intent.getStringExtra("html_file_name"));
            }
        }
    }

    @Test
    public void drawerItemsOfEachStateOpenTheirPages() {
        ContentActivity content = openBusinessCategory();
        String category = title(content);
        // Row 3 in the logged-out drawer must start no activity and leave the category title in
        // place.
        tapItem(content.findViewById(R.id.list_slider_menu), 3);
        assertNull(shadowOf(content).getNextStartedActivity());
        assertEquals(category, title(content));
        // Map.of promises no iteration order, so the rows are tapped in no fixed sequence, and
        // each check must hold whatever page was open before it.
        checkDrawer(content, Map.of(2, "html_files/about_us.txt", 4, "html_files/use_agreement.txt",
                5, "html_files/customer_service.txt", 6, PaymentWaysFragment.class, 7, ShippingInformationFragment.class,
                8, FrequentQuestionsFragment.class, 9, ContactUsFragment.class));

        logIn(content, EMAIL, PASSWORD);
        // Logged in, the profile and requests pages take rows 2 and 3, and each information item
        // moves down by two. The row left unchecked in each state, 3 logged out and 5 logged in,
        // is the same item.
        checkDrawer(content, Map.of(2, ProfileFragment.class, 3, RequestsFragment.class, 4, "html_files/about_us.txt",
                6, "html_files/use_agreement.txt", 7, "html_files/customer_service.txt", 8, PaymentWaysFragment.class,
                9, ShippingInformationFragment.class, 10, FrequentQuestionsFragment.class, 11, ContactUsFragment.class));
    }

    @Test
    public void contactUsChecksItsFieldsInOrderAndSendsTheMessage() {
        ContentActivity content = openBusinessCategory();
        tapItem(content.findViewById(R.id.list_slider_menu), 9);
        // et_title exists only once the contact fragment is attached, so finding it marks the page
        // as ready.
        waitUntil(() -> content.findViewById(R.id.et_title) != null);
        Runnable send = () -> content.findViewById(R.id.btn_send).performClick();
        assertEquals(text(R.string.err_enter_email), toastOf(send));
        type(content, R.id.et_email, "visitor");
        assertEquals(text(R.string.err_wrong_email), toastOf(send));
        type(content, R.id.et_email, "visitor@ixvono.test");
        assertEquals(text(R.string.err_enter_name), toastOf(send));
        // A name holding an ampersand and Arabic text checks that the sent message keeps both
        // unchanged.
        type(content, R.id.et_name, "خالد & شركاه");
        assertEquals(text(R.string.err_enter_phone_number), toastOf(send));
        type(content, R.id.et_phone_number, "0507654321");
        assertEquals(text(R.string.err_enter_message_title), toastOf(send));
        // The subject is chosen from a dialog opened by et_title rather than typed, and item 1
        // must yield the subject asserted below.
        content.findViewById(R.id.et_title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(text(R.string.err_enter_message_content), toastOf(send));
        type(content, R.id.et_content, "متى يفتح الفرع؟");

        assertEquals(text(R.string.msg_send_success), toastOf(send));
        // The last message Portal.BACKEND received must carry exactly these five fields.
        Map<String, String> message = Portal.BACKEND.messages().get(Portal.BACKEND.messages().size() - 1);
        assertEquals(Map.of("name", "خالد & شركاه", "email", "visitor@ixvono.test", "phone", "0507654321",
                "subject", "إقتراح", "message", "متى يفتح الفرع؟"), message);

        // a reply that comes after the page is left is dropped
        Portal.leaveBeforeReply(content, send, 8);
        // Row 8 is the frequent questions page in the logged-out drawer, so the page left for must
        // be that fragment.
        assertTrue(shown(content) instanceof FrequentQuestionsFragment);
    }

    @Test
    public void frequentQuestionHeadersToggleTheirAnswers() {
        ContentActivity content = openBusinessCategory();
        tapItem(content.findViewById(R.id.list_slider_menu), 8);
        waitUntil(() -> content.findViewById(R.id.tv_freq_questions_head_1) != null);
        // The eight header and answer pairs are found by building their ids from names at run
        // time. A missing name makes getIdentifier return 0 and the lookup give null, which fails
        // the test. Each answer starts hidden and each header click flips it.
        for (int i = 1; i <= 8; i++) {
            View head = content.findViewById(content.getResources().getIdentifier("tv_freq_questions_head_" + i, "id", content.getPackageName()));
            View details = content.findViewById(content.getResources().getIdentifier("tv_freq_questions_details_" + i, "id", content.getPackageName()));
            assertEquals(View.GONE, details.getVisibility());
            head.performClick();
            assertEquals(View.VISIBLE, details.getVisibility());
            head.performClick();
            assertEquals(View.GONE, details.getVisibility());
        }
    }

    @Test
    public void paymentWaysAndShippingShowTheirPages() {
        ContentActivity content = openBusinessCategory();
        ListView drawer = content.findViewById(R.id.list_slider_menu);
        tapItem(drawer, 6);
        waitUntil(() -> content.findViewById(R.id.tv_payment_ways_2) != null);
        // Checks only how each text starts, so the wording after that can change freely.
        assertTrue(((TextView) content.findViewById(R.id.tv_payment_ways_1)).getText().toString().startsWith("الدفع الإلكتروني"));
        assertTrue(((TextView) content.findViewById(R.id.tv_payment_ways_2)).getText().toString().startsWith("التحويل البنكي"));
        tapItem(drawer, 7);
        waitUntil(() -> content.findViewById(R.id.tv_shipping_information) != null);
        String shipping = ((TextView) content.findViewById(R.id.tv_shipping_information)).getText().toString();
        // The absence of a '<' shows that the asset's HTML tags were rendered rather than shown
        // raw.
        assertTrue(shipping.startsWith("معلومات الشحن") && !shipping.contains("<"));
    }

    @Test
    public void staticPageShowsItsTitleAndAsset() {
        ContentActivity content = openBusinessCategory();
        // Row 5 when logged out is the customer service page; the activity is built from the
        // captured intent so that the page actually renders.
        tapItem(content.findViewById(R.id.list_slider_menu), 5);
        Intent intent = shadowOf(content).getNextStartedActivity();
        StaticDetailsActivity page = Robolectric.buildActivity(StaticDetailsActivity.class, intent).setup().get();
        View bar = page.getSupportActionBar().getCustomView();
        assertEquals(text(R.string.customer_services), ((TextView) bar.findViewById(R.id.tv_action_bar_title)).getText().toString());
        // The menu button of the custom bar must be hidden on static pages.
        assertEquals(View.GONE, bar.findViewById(R.id.btn_menu).getVisibility());
        String body = ((TextView) page.findViewById(R.id.tv_static_details)).getText().toString();
        assertTrue(body.startsWith("خدمة العملاء") && body.contains("اتصل بنا"));
    }

    @Test
    public void offlineFormsToastAndSendNothing() {
        ContentActivity content = openBusinessCategory();
        tapItem(content.findViewById(R.id.list_slider_menu), 9);
        // The contact page is opened while online, and its send button is tried again at the end,
        // offline.
        waitUntil(() -> content.findViewById(R.id.btn_send) != null);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkAvailable returns false, so each form must stop before
        // it sends anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        Map<Class<? extends Activity>, Integer> forms = Map.of(LoginActivity.class, R.id.btn_login,
                RegistrationActivity.class, R.id.btn_register, ForgetPasswordActivity.class, R.id.btn_send);
        for (Map.Entry<Class<? extends Activity>, Integer> form : forms.entrySet()) {
            Activity activity = Robolectric.buildActivity(form.getKey()).setup().get();
            assertEquals(text(R.string.err_no_internet), toastOf(() -> activity.findViewById(form.getValue()).performClick()));
            // The progress layout must still be GONE, showing that the network check runs before
            // any loading is shown.
            assertEquals(View.GONE, activity.findViewById(R.id.layout_parent_progress).getVisibility());
        }
        assertEquals(text(R.string.err_no_internet), toastOf(() -> content.findViewById(R.id.btn_send).performClick()));
        assertEquals(View.GONE, content.findViewById(R.id.layout_parent_progress).getVisibility());
    }
}
