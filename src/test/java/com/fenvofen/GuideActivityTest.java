/*
 * Drives the splash screen through AppHost and checks which activity it starts next. A fresh
 * install goes to sign-in; a saved account goes to the profile while that profile is incomplete
 * and to the dashboard once it is complete; a newer version named by the server raises an offer
 * first. Each test builds its own AppHost and sets up server and saved state before calling
 * launch, because the splash picks its target when it starts. The helper opened takes the next
 * started Intent and compares its class name.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The splash screen's way on: to sign-in, the profile or the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private static final String MAIL = "ann@example.com", PASSWORD = "secret12";

    /**
     * Compares class names, not Intents, so when nothing was started (a null Intent) the failure
     * shows the expected name against null instead of throwing a NullPointerException. The Intent
     * is returned so callers can check its extras.
     */
    private static Intent opened(AppHost host, Class<?> expected) throws Exception {
        Intent next = host.next(5000);
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    @Test
    public void freshInstallOpensLogin() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        opened(host, LoginActivity.class);
    }

    /** An account registered with the server and saved as UserDAO saves it after a sign-in. */
    @Test
    public void savedAccountOpensProfileUntilCompleteThenMain() throws Exception {
        AppHost host = new AppHost();
        // register gives the server's profile map, whose id every later screen must carry as
        // refUserID. saveSignIn then stores the sign-in that launch relies on to skip the login
        // screen.
        Map<String, Object> profile = host.register(MAIL, PASSWORD);
        host.saveSignIn(MAIL, PASSWORD);

        host.launch();
        assertEquals(profile.get("id"), opened(host, PersonalInfoActivity.class).getStringExtra("refUserID"));

        // This is the same map the server keeps, so the next launch sees a complete profile and
        // goes on to MainActivity with needAutoRect set.
        AppHost.complete(profile);
        host.launch();
        Intent main = opened(host, MainActivity.class);
        assertEquals(profile.get("id"), main.getStringExtra("refUserID"));
        assertEquals(true, main.getBooleanExtra("needAutoRect", false));
    }

    /** The server names a newer app version: the splash offers it, and "later" goes on to sign-in. */
    @Test
    public void newerVersionIsOfferedAndLaterGoesOn() throws Exception {
        AppHost host = new AppHost();
        host.server.appVersion = "1.1";
        host.launch();
        // The offer dialog appears some time after launch, so the test polls for it instead of
        // reading it at once.
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("New version V1.1 is available.", ((TextView) offer.findViewById(R.id.promptMsg)).getText().toString());

        // Cancel is the "later" choice: it must close the dialog and still let the splash go on to
        // sign-in.
        offer.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(offer.isShowing());
        opened(host, LoginActivity.class);

        // A version with one part more is newer too.
        host.server.appVersion = "1.0.1";
        host.launch();
        // The latest dialog is not reset between launches, so the test waits for one that differs
        // from the first offer.
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != offer, 5000));
        assertEquals("New version V1.0.1 is available.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.promptMsg)).getText().toString());
    }
}
