/*
 * Exercises the account screens end to end under Robolectric. Each test builds the activities it
 * needs, types into fields and clicks buttons, then checks the toast text, whether the screen
 * finished, the drawer contents and the values left in MySharedPreferences. The validation tests
 * click once per missing or wrong field, in the order the screen checks them, so each assertion
 * also shows that every earlier check passed. Network replies are awaited with waitUntil before
 * the next step.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.activities.ContentActivity;
import com.ixvono.activities.ForgetPasswordActivity;
import com.ixvono.activities.LoginActivity;
import com.ixvono.activities.RegistrationActivity;
import com.ixvono.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, register, forgotten password, profile and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads the user name from the drawer's first row by building that row fresh through the
     * adapter, so it reflects the adapter's current data rather than what is on screen.
     */
    private static String drawerName(ListView drawer) {
        TextView name = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.tv_drawer_user_name);
        return name.getText().toString();
    }

    /**
     * Clicks the link on the source activity, takes the intent that click started from the
     * Robolectric shadow, and builds the target through its full lifecycle with that intent, so
     * the new screen sees the same extras.
     */
    private static <T extends Activity> T startedFrom(Activity from, int linkId, Class<T> type) {
        from.findViewById(linkId).performClick();
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void logInStoresTheUserAndSwitchesTheDrawer() {
        ContentActivity content = openBusinessCategory();
        ListView drawer = content.findViewById(R.id.list_slider_menu);
        // Logged out, the drawer has one user-name row plus 10 items; the count is written as 1 +
        // 10 to keep the two apart.
        assertEquals(1 + 10, drawer.getAdapter().getCount());

        logIn(content, EMAIL, PASSWORD);

        // After login the same adapter shows two more items, and row 0 carries the stored name.
        // InformationTest maps the two added rows to the profile and requests pages at positions 2
        // and 3.
        assertEquals(1 + 12, drawer.getAdapter().getCount());
        assertEquals("سارة أحمد", drawerName(drawer));
        MySharedPreferences stored = new MySharedPreferences(content);
        // Read through a new MySharedPreferences on the same context, so these values come from
        // the preferences file rather than from the activity's fields.
        assertTrue(stored.getBoolean("is_login"));
        assertEquals(1, stored.getInt("id"));
        assertEquals("0501234567", stored.getData("mobile_number"));
    }

    @Test
    public void loginChecksItsFieldsInOrderAndRefusesAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Kept as a Runnable so each toastOf call clicks login again with whatever the fields hold
        // at that moment.
        Runnable send = () -> login.findViewById(R.id.btn_login).performClick();
        assertEquals(text(R.string.err_enter_email), toastOf(send));
        // An address without a domain fails the email pattern before the password is looked at.
        type(login, R.id.et_email, "client@");
        assertEquals(text(R.string.err_wrong_email), toastOf(send));
        type(login, R.id.et_email, EMAIL);
        assertEquals(text(R.string.err_enter_password), toastOf(send));
        // A well-formed but wrong password gets through the local checks. The screen must stay
        // open and is_login must stay false.
        type(login, R.id.et_password, "wrong");
        assertEquals(text(R.string.err_wrong_user_name_or_password), toastOf(send));
        assertFalse(login.isFinishing());
        assertFalse(new MySharedPreferences(login).getBoolean("is_login"));
    }

    /**
     * Opens registration through the login page's register link and fills every field with valid
     * values. It then picks item 2 in the dialog that et_group opens. It submits nothing; the
     * caller does that.
     */
    private static RegistrationActivity filledRegistration(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationActivity registration = startedFrom(login, R.id.tv_register, RegistrationActivity.class);
        type(registration, R.id.et_name, "نورة");
        type(registration, R.id.et_email, email);
        type(registration, R.id.et_password, "pass1");
        type(registration, R.id.et_confirm_password, "pass1");
        type(registration, R.id.et_phone_number, "0551112223");
        registration.findViewById(R.id.et_group).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        return registration;
    }

    @Test
    public void registerCreatesTheAccountAndRefusesATakenEmail() {
        RegistrationActivity registration = filledRegistration("noura@ixvono.test");
        // Choosing dialog item 2 must put that item's label into et_group before the form is sent.
        assertEquals("أعمال", ((EditText) registration.findViewById(R.id.et_group)).getText().toString());
        assertEquals(text(R.string.msg_successful_register),
                toastOf(() -> registration.findViewById(R.id.btn_register).performClick()));
        assertTrue(registration.isFinishing());

        // The same email a second time must fail with err_register_user and leave the screen open,
        // because the account made just above is still registered.
        RegistrationActivity again = filledRegistration("noura@ixvono.test");
        assertEquals(text(R.string.err_register_user), toastOf(() -> again.findViewById(R.id.btn_register).performClick()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void registrationChecksItsFieldsInOrder() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Runnable send = () -> registration.findViewById(R.id.btn_register).performClick();
        // Each click fills one more field, in the order name, email, password, matching
        // confirmation, phone, then group; checks run in any other order would produce different
        // toasts here.
        assertEquals(text(R.string.err_enter_name), toastOf(send));
        type(registration, R.id.et_name, "نورة");
        assertEquals(text(R.string.err_enter_email), toastOf(send));
        type(registration, R.id.et_email, "noura");
        assertEquals(text(R.string.err_wrong_email), toastOf(send));
        type(registration, R.id.et_email, "noura@ixvono.test");
        assertEquals(text(R.string.err_enter_password), toastOf(send));
        type(registration, R.id.et_password, "pass1");
        // A differing confirmation is caught only once both password fields are non-empty.
        type(registration, R.id.et_confirm_password, "pass2");
        assertEquals(text(R.string.err_password_not_match), toastOf(send));
        type(registration, R.id.et_confirm_password, "pass1");
        assertEquals(text(R.string.err_enter_phone_number), toastOf(send));
        type(registration, R.id.et_phone_number, "0551112223");
        assertEquals(text(R.string.err_choose_group), toastOf(send));
    }

    @Test
    public void forgottenPasswordIsSentForAKnownEmailOnly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPasswordActivity forget = startedFrom(login, R.id.tv_forget_password, ForgetPasswordActivity.class);
        Runnable send = () -> forget.findViewById(R.id.btn_send).performClick();
        assertEquals(text(R.string.err_enter_email), toastOf(send));
        type(forget, R.id.et_email, "nobody");
        assertEquals(text(R.string.err_wrong_email), toastOf(send));
        type(forget, R.id.et_email, "nobody@ixvono.test");
        // A well-formed address with no account gives err_register_user, the same text that
        // registration shows for a taken email.
        assertEquals(text(R.string.err_register_user), toastOf(send));

        type(forget, R.id.et_email, EMAIL);
        send.run();
        // Success shows a dialog rather than a toast, and only after the reply arrives, hence
        // waitUntil; confirming the dialog finishes the screen with RESULT_OK.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(forget::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
    }

    @Test
    public void profileShowsTheStoredUserAndSavesNamePhoneAndPassword() {
        // Uses its own account so that the password change below leaves the EMAIL and PASSWORD
        // pair untouched.
        Portal.register("profile@ixvono.test", "old1");
        ContentActivity content = openBusinessCategory();
        logIn(content, "profile@ixvono.test", "old1");
        // Row 2 is the profile page once logged in; waitUntil lets the fragment attach before its
        // views are looked up.
        tapItem(content.findViewById(R.id.list_slider_menu), 2);
        waitUntil(() -> content.findViewById(R.id.btn_save) != null);
        EditText name = content.findViewById(R.id.et_name);
        assertEquals("Test", name.getText().toString());
        assertEquals("profile@ixvono.test", ((EditText) content.findViewById(R.id.et_email)).getText().toString());
        assertEquals("0500000000", ((EditText) content.findViewById(R.id.et_phone_number)).getText().toString());

        Runnable save = () -> content.findViewById(R.id.btn_save).performClick();
        name.setText("");
        assertEquals(text(R.string.err_enter_name), toastOf(save));
        name.setText("Hala");
        type(content, R.id.et_phone_number, "");
        assertEquals(text(R.string.err_enter_phone_number), toastOf(save));
        type(content, R.id.et_phone_number, "0559998887");
        assertEquals(text(R.string.msg_successful_save_user_data), toastOf(save));
        MySharedPreferences stored = new MySharedPreferences(content);
        assertEquals("Hala", stored.getData("full_name"));
        assertEquals("0559998887", stored.getData("mobile_number"));

        Runnable update = () -> content.findViewById(R.id.btn_update).performClick();
        assertEquals(text(R.string.err_enter_old_password), toastOf(update));
        // A wrong old password is filled in first so the empty-new-password and mismatch checks
        // can run. It fails only at the final step, with err_save_user_data.
        type(content, R.id.et_old_password, "wrong");
        assertEquals(text(R.string.err_enter_new_password), toastOf(update));
        type(content, R.id.et_new_password, "new1");
        type(content, R.id.et_confirm_new_password, "new2");
        assertEquals(text(R.string.err_password_not_match), toastOf(update));
        type(content, R.id.et_confirm_new_password, "new1");
        assertEquals(text(R.string.err_save_user_data), toastOf(update));
        type(content, R.id.et_old_password, "old1");
        assertEquals(text(R.string.msg_successful_save_user_data), toastOf(update));

        // replies that come after the page is left are dropped
        Portal.leaveBeforeReply(content, update, 11);
        tapItem(content.findViewById(R.id.list_slider_menu), 2);
        waitUntil(() -> content.findViewById(R.id.btn_save) != null);
        Portal.leaveBeforeReply(content, save, 11);
    }

    @Test
    public void logOutClearsTheUserAndTheDrawer() {
        ContentActivity content = openBusinessCategory();
        logIn(content, EMAIL, PASSWORD);
        ListView drawer = content.findViewById(R.id.list_slider_menu);
        // Row 12 is the last logged-in item. Tapping it must put the drawer back to 1 + 10 rows,
        // with an empty name and is_login cleared.
        tapItem(drawer, 12);
        assertEquals(1 + 10, drawer.getAdapter().getCount());
        assertEquals("", drawerName(drawer));
        assertFalse(new MySharedPreferences(content).getBoolean("is_login"));
    }
}
