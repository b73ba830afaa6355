/*
 * Checks how the app keeps its server session alive and how it ends it. The helpers read the
 * session the app saved in the "VolleyCookie" preferences and probe the test server directly over
 * HTTP with it. They make the server forget that session and then wait until the app has stored a
 * different one the server accepts. The tests trigger renewal three ways: by the ten-minute timer,
 * by a connectivity broadcast, and by a failed request. They then cover a renewal the server
 * refuses, and signing out from settings both offline and online.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvofen.DAL.UserDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

/** Staying signed in (UserService, NetworkReceiver, the 401 path) and signing out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String MAIL = "ann@example.com", PASSWORD = "secret12";

    /** The session the app keeps and sends. */
    private static String session(AppHost host) {
        // Returns "" when nothing is stored, so the equals comparisons in the helpers never see
        // null.
        return host.app.getSharedPreferences("VolleyCookie", Context.MODE_PRIVATE).getString("SESSION", "");
    }

    /** The status a protected call answers with this session: 200 while the server knows it. */
    private static int status(String method, String session) throws Exception {
        // GET probes /user/settings as the protected call; every other method goes to /user/login.
        // For example, status("DELETE", s) sends DELETE /user/login, which expire uses to end the
        // session on the server.
        HttpURLConnection call = (HttpURLConnection) new URL(AppHost.API + (method.equals("GET") ? "/user/settings" : "/user/login")).openConnection();
        call.setRequestMethod(method);
        // The session travels in a request header named SESSION, the same name as the preference
        // key it is read from.
        call.setRequestProperty("SESSION", session);
        // getResponseCode sends the request and blocks until the status line arrives.
        return call.getResponseCode();
    }

    /** Signed in at the app's start with a saved account whose profile is not filled in yet. */
    private static Activity startSignedIn(AppHost host) throws Exception {
        // Registering and saving the credentials before launch lets the app sign in by itself at
        // start.
        host.register(MAIL, PASSWORD);
        host.saveSignIn(MAIL, PASSWORD);
        host.launch();
        Activity personal = host.follow(PersonalInfoActivity.class);
        // Confirms the session the app stored at start is one the server accepts, so a later 401
        // can only come from expire.
        assertEquals(200, status("GET", session(host)));
        return personal;
    }

    /** The server forgets the app's session, as when it expires there. */
    private static String expire(AppHost host) throws Exception {
        String old = session(host);
        // The DELETE must succeed and the same session must then be refused. Any later 200
        // therefore needs a session the app renewed.
        assertEquals(200, status("DELETE", old));
        assertEquals(401, status("GET", old));
        return old;
    }

    /** The app signs in again on its own: a new session, which the server knows. */
    private static void renewed(AppHost host, String old) throws Exception {
        // Polls up to 5 s for the stored session to differ from old. The next line then checks
        // that the new one is really valid on the server, not just different.
        assertTrue(host.until(() -> !session(host).equals(old), 5000));
        assertEquals(200, status("GET", session(host)));
    }

    /** Changes the nick name on the profile screen, which sends it with the session. */
    private static void nick(Activity personal, String nick) {
        personal.findViewById(R.id.nick_layout).performClick();
        // Relies on the click having shown the input dialog synchronously, so the latest dialog is
        // that one.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_dialog_edit)).setText(nick);
        input.findViewById(R.id.btnDialogConfirm).performClick();
    }

    private static void signOut(Activity settings) {
        settings.findViewById(R.id.exit_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Checking the text first ensures the confirm click lands on the sign-out dialog and not
        // on an earlier one.
        assertEquals("Sign out of this account?", ((TextView) confirm.findViewById(R.id.input_dialog_unit)).getText().toString());
        confirm.findViewById(R.id.btnDialogConfirm).performClick();
    }

    @Test
    public void userServiceSignsInAgainEveryTenMinutes() throws Exception {
        AppHost host = new AppHost();
        startSignedIn(host);
        String old = expire(host);
        // Nine minutes of main-looper time must not renew, checked over a 1 s poll. One more
        // minute reaches 9 + 1 = 10 and must renew.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(host.until(() -> !session(host).equals(old), 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        renewed(host, old);
    }

    @Test
    public void networkChangeSignsInAgain() throws Exception {
        AppHost host = new AppHost();
        startSignedIn(host);
        String old = expire(host);
        // A CONNECTIVITY_ACTION broadcast alone has to make the app sign in again, with no timer
        // time passed.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        renewed(host, old);
    }

    /** A change sent with the forgotten session fails, the app signs in again unseen, and the next try is saved. */
    @Test
    public void forgottenSessionIsRenewedByThe401Path() throws Exception {
        AppHost host = new AppHost();
        Activity personal = startSignedIn(host);
        String old = expire(host);
        nick(personal, "Ann_1");
        // The first change goes out with the forgotten session, so the server refuses it and the
        // app shows "Request failed".
        assertTrue(host.until(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
        renewed(host, old);
        // The renewal happens without the app moving to another screen.
        assertNull(host.next(500));

        // The retry carries the renewed session, so this time the nick is stored on the server.
        nick(personal, "Ann_2");
        assertTrue(host.until(() -> "Ann_2".equals(host.server.user(MAIL).profile.get("nick")), 5000));
    }

    /** The password was changed elsewhere: signing in again is refused, and the app goes to sign-in. */
    @Test
    public void refusedRenewalOpensLogin() throws Exception {
        AppHost host = new AppHost();
        Activity personal = startSignedIn(host);
        expire(host);
        // Changing the server-side password makes the app's automatic sign-in with its saved
        // password fail.
        host.server.user(MAIL).profile.put("password", "changed9");
        nick(personal, "Ann_1");
        host.follow(LoginActivity.class);
        assertEquals("Account or password is wrong", ShadowToast.getTextOfLatestToast());
        // UserDAO.isLogOut is a static flag, read here directly after the app gave up.
        assertTrue(UserDAO.isLogOut);
        // The nick never reached the server, so it keeps the empty value the registered profile
        // started with.
        assertEquals("", host.server.user(MAIL).profile.get("nick"));
    }

    /** Main, its settings, sign out and confirm: the sign-in screen, with the session ended on both sides; not while offline. */
    @Test
    public void signOutFromSettings() throws Exception {
        AppHost host = new AppHost();
        Map<String, Object> profile = host.register(MAIL, PASSWORD);
        // The profile is completed here so the launch goes to MainActivity, unlike startSignedIn,
        // which lands on PersonalInfoActivity.
        AppHost.complete(profile);
        host.saveSignIn(MAIL, PASSWORD);
        // Synced before, so MainActivity opens without the first-start download.
        host.app.getSharedPreferences("IsSyncData", Context.MODE_PRIVATE).edit().putString("user_id", (String) profile.get("id")).commit();
        host.launch();
        host.follow(MainActivity.class).findViewById(R.id.btnRight).performClick();
        Activity settings = host.follow(SettingActivity.class);
        // Captured before signing out, so the server can be probed with it afterwards.
        String session = session(host);

        // Offline the sign-out is not sent: told, and still signed in.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the original network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network is how the app is made to see itself as offline.
        network.setActiveNetworkInfo(null);
        signOut(settings);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // Offline, the sign-out neither navigates nor reaches the server, which still answers 200
        // for the session.
        assertNull(host.next(500));
        assertEquals(200, status("GET", session));

        network.setActiveNetworkInfo(online);
        signOut(settings);
        host.follow(LoginActivity.class);
        // The default passed is true, so this passes only if the app explicitly wrote false for
        // userLogin.
        assertFalse(host.app.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).getBoolean("userLogin", true));
        assertTrue(UserDAO.isLogOut);
        // After the online sign-out the server refuses the old session, so it ended on both sides.
        assertEquals(401, status("GET", session));
    }
}
