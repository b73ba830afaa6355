package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering from the sign-in screen, with a phone number and its SMS code or with an e-mail address. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static final String PHONE = "13812345678", MAIL = "ann@example.com", PASSWORD = "secret12";

    /**
     * With no saved sign-in, the launcher is expected to lead to LoginActivity, whose register
     * link opens RegisterActivity.
     */
    private static Activity registerScreen(AppHost host) throws Exception {
        host.launch();
        host.follow(LoginActivity.class).findViewById(R.id.register_text).performClick();
        return host.follow(RegisterActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The user_id of the local user row kept for the account. */
    private static String localUser(AppHost host, String column, String account) {
        // Looks the account up by the column given (user_phone or user_email) and returns null
        // when no row matches.
        Cursor user = SqliteUtils.getInstance(host.app).select("select user_id from user where " + column + "=?", new String[]{account});
        return user.moveToFirst() ? user.getString(0) : null;
    }

    @Test
    public void registerWithPhoneAndSmsCode() throws Exception {
        AppHost host = new AppHost();
        Activity register = registerScreen(host);
        type(register, R.id.username, PHONE);
        register.findViewById(R.id.vft_code_button).performClick();
        EditText code = register.findViewById(R.id.vft_code_et);
        // The code request goes over the network, so the looper runs until its toast appears; the
        // code field stays empty, since the user must type the code the server kept.
        assertTrue(host.until(() -> "Verification code sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", code.getText().toString());
        code.setText(host.server.lastCode(PHONE));

        type(register, R.id.new_pwd_et, PASSWORD);
        type(register, R.id.confirm_pwd_et, PASSWORD);
        register.findViewById(R.id.register_btn).performClick();
        // A successful registration opens PersonalInfoActivity with the server's user id as
        // refUserID.
        Activity personal = host.follow(PersonalInfoActivity.class);
        StubServer.User user = host.server.user(PHONE);
        assertEquals(PASSWORD, user.profile.get("password"));
        assertEquals(user.profile.get("id"), personal.getIntent().getStringExtra("refUserID"));
        assertEquals(user.profile.get("id"), localUser(host, "user_phone", PHONE));
        // The app also uploads a default step goal of 5000, which may arrive after the screen
        // opens, so it is polled for up to 5 s.
        assertTrue(host.until(() -> "5000".equals(user.settings.get("step")), 5000));
    }

    @Test
    public void codeNotAskedForIsRefused() throws Exception {
        AppHost host = new AppHost();
        Activity register = registerScreen(host);
        type(register, R.id.username, PHONE);
        // A code typed without one ever being requested, so the server has none stored for the
        // number.
        type(register, R.id.vft_code_et, "123456");
        type(register, R.id.new_pwd_et, PASSWORD);
        type(register, R.id.confirm_pwd_et, PASSWORD);
        register.findViewById(R.id.register_btn).performClick();
        // The server refuses it, and the app is expected to show the expiry message.
        assertTrue(host.until(() -> "The verification code has expired".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(host.server.user(PHONE));
        // No screen opens within 500 ms after the refusal.
        assertNull(host.next(500));
    }

    @Test
    public void registerWithMail() throws Exception {
        AppHost host = new AppHost();
        Activity register = registerScreen(host);
        type(register, R.id.username, MAIL);
        type(register, R.id.new_pwd_et, PASSWORD);
        type(register, R.id.confirm_pwd_et, PASSWORD);
        // An e-mail address registers without the code step.
        register.findViewById(R.id.register_btn).performClick();
        Activity personal = host.follow(PersonalInfoActivity.class);
        StubServer.User user = host.server.user(MAIL);
        assertEquals(PASSWORD, user.profile.get("password"));
        assertEquals(user.profile.get("id"), personal.getIntent().getStringExtra("refUserID"));
        assertEquals(user.profile.get("id"), localUser(host, "user_email", MAIL));
    }

    @Test
    public void mismatchedPasswordsAreToldAndNothingIsSent() throws Exception {
        AppHost host = new AppHost();
        Activity register = registerScreen(host);
        type(register, R.id.username, MAIL);
        type(register, R.id.new_pwd_et, PASSWORD);
        type(register, R.id.confirm_pwd_et, "secret13");
        register.findViewById(R.id.register_btn).performClick();
        // The toast is checked right after the click, without running the looper, so the mismatch
        // is caught before any request; the server then has no such account and no screen opens
        // within 1 s.
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
        assertNull(host.next(1000));
        assertNull(host.server.user(MAIL));
    }
}
