package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A forgotten password reset with a code sent by SMS or by e-mail, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
    /**
     * PHONE has no "@", so register first requests an SMS code; MAIL contains one, so register
     * posts to the mail endpoint alone.
     */
    private static final String PHONE = "13812345678", MAIL = "ann@example.com", OLD = "secret12", NEW = "better34";

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** From the app's start to ResetPwdActivity with the account typed in. */
    private static Activity resetScreen(AppHost host, String account) throws Exception {
        // Nothing here saves a sign-in, and follow fails unless the first screen the launcher
        // activity starts is LoginActivity.
        host.launch();
        host.follow(LoginActivity.class).findViewById(R.id.forget_pwd).performClick();
        Activity reset = host.follow(ResetPwdActivity.class);
        type(reset, R.id.username, account);
        return reset;
    }

    /** Asks for the code, types the one sent to the phone or mailbox, and goes on to set a new password. */
    private static Activity resetTo(AppHost host, String account, String password) throws Exception {
        Activity reset = resetScreen(host, account);
        reset.findViewById(R.id.vft_code_button).performClick();
        EditText code = reset.findViewById(R.id.vft_code_et);
        // The toast is awaited because it appears only after the server answers the request; the
        // empty field afterwards shows the screen did not fill the code in.
        assertTrue(host.until(() -> "Verification code sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", code.getText().toString());
        // lastCode is read after the reset request, so it gives the code just sent for the reset,
        // not the one register used.
        code.setText(host.server.lastCode(account));
        reset.findViewById(R.id.next_btn).performClick();
        Activity confirm = host.follow(ResetPwdConfirmActivity.class);
        type(confirm, R.id.new_pwd_et, password);
        type(confirm, R.id.confirm_pwd_et, password);
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The confirm button leads back to LoginActivity with a toast, and that screen is returned
        // so a caller can sign in on it.
        Activity login = host.follow(LoginActivity.class);
        assertEquals("Password reset, please sign in", ShadowToast.getTextOfLatestToast());
        return login;
    }

    @Test
    public void resetBySmsThenSignInWithTheNewPassword() throws Exception {
        AppHost host = new AppHost();
        Map<String, Object> profile = host.register(PHONE, OLD);
        Activity login = resetTo(host, PHONE, NEW);
        // profile is the map register took from the server's user, and it is read again here after
        // the reset.
        assertEquals(NEW, profile.get("password"));

        type(login, R.id.username, PHONE);
        type(login, R.id.password, NEW);
        login.findViewById(R.id.login).performClick();
        // The profile was never completed with complete, and the next screen is
        // PersonalInfoActivity, whose refUserID extra must carry the id the server gave the
        // account.
        assertEquals(profile.get("id"), host.follow(PersonalInfoActivity.class).getIntent().getStringExtra("refUserID"));
    }

    @Test
    public void resetByMail() throws Exception {
        AppHost host = new AppHost();
        Map<String, Object> profile = host.register(MAIL, OLD);
        resetTo(host, MAIL, NEW);
        assertEquals(NEW, profile.get("password"));
    }

    @Test
    public void codeNotAskedForIsTold() throws Exception {
        AppHost host = new AppHost();
        Map<String, Object> profile = host.register(MAIL, OLD);
        Activity reset = resetScreen(host, MAIL);
        type(reset, R.id.vft_code_et, "123456");
        reset.findViewById(R.id.next_btn).performClick();
        assertTrue(host.until(() -> "No verification code was requested for this account".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // next(500) returning null means no screen opened after the rejected code, and the
        // password left as OLD shows the server made no change.
        assertNull(host.next(500));
        assertEquals(OLD, profile.get("password"));
    }
}
