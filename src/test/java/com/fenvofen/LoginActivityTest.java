/*
 * Types an account and password into LoginActivity and checks what signing in leaves behind. A
 * good sign-in opens PersonalInfoActivity with the server's user id, stores the account and a
 * signed-in flag in the HealthAccount preferences, and keeps a user row keyed by e-mail. Bad
 * credentials only raise a toast and start nothing. Each test registers the account on the server
 * first, then launches and follows the splash to the sign-in screen.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvofen.Utils.SqliteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Signing in on LoginActivity with an account and a password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MAIL = "ann@example.com", PASSWORD = "secret12";

    /**
     * setText replaces what the fields held, so the same screen can be reused for several attempts
     * in one test.
     */
    private static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void signInWithMailOpensTheProfileAndKeepsTheAccount() throws Exception {
        AppHost host = new AppHost();
        Map<String, Object> profile = host.register(MAIL, PASSWORD);
        host.launch();
        Activity login = host.follow(LoginActivity.class);

        signIn(login, MAIL, PASSWORD);
        Activity personal = host.follow(PersonalInfoActivity.class);
        assertEquals(profile.get("id"), personal.getIntent().getStringExtra("refUserID"));
        // The profile shows the sign-in account in its phone field even when that account is an
        // e-mail address.
        assertEquals(MAIL, ((TextView) personal.findViewById(R.id.txt_phone)).getText().toString());
        SharedPreferences account = host.app.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE);
        assertEquals(MAIL, account.getString("userName", null));
        assertTrue(account.getBoolean("userLogin", false));
        // The local row is found by e-mail and must carry the server's id, so later screens and
        // the server agree on one user.
        Cursor user = SqliteUtils.getInstance(host.app).select("select user_id from user where user_email=?", new String[]{MAIL});
        assertTrue(user.moveToFirst());
        assertEquals(profile.get("id"), user.getString(0));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreToldAndStayOnLogin() throws Exception {
        AppHost host = new AppHost();
        host.register(MAIL, PASSWORD);
        host.launch();
        Activity login = host.follow(LoginActivity.class);

        signIn(login, MAIL, "wrong123");
        // The server's answer arrives after the click returns, so the toast is polled for.
        assertTrue(host.until(() -> "Account or password is wrong".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A phone-shaped account that was never registered gets its own message, different from
        // the one for a wrong password.
        signIn(login, "13800000000", PASSWORD);
        assertTrue(host.until(() -> "This account is not registered".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither attempt may start an activity, and the signed-in flag stays at its false
        // default.
        assertNull(host.next(500));
        assertEquals(false, host.app.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).getBoolean("userLogin", false));
    }
}
