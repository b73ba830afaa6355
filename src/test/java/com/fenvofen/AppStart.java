/*
 * Runs the app under AppHost and prints each screen it reaches: after the launch it keeps opening
 * whatever intent the app starts next, then names the activity left waiting or the intent that
 * leaves the app.
 */
package com.fenvofen;

import android.app.Activity;
import android.content.Intent;

import com.fenvofen.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as the host (see AppHost), and prints each
 * screen it reaches until the app waits for the user. Not a test: run it with
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("Application " + host.app.getClass().getName() + ", server stand-in on 127.0.0.1:" + StubServer.PORT);
        Activity activity = host.launch();
        System.out.println(AppHost.describe(activity));
        Intent next;
        // The walk stops on a null from next, meaning the app started nothing within the wait, or
        // on an intent with no component, which no activity here can open.
        while ((next = host.next(3000)) != null && next.getComponent() != null) {
            activity = host.open(next);
            System.out.println(AppHost.describe(activity));
        }
        System.out.println(next == null ? "Waiting for the user on " + activity.getClass().getSimpleName() : "Leaving the app: " + next);
    }
}
