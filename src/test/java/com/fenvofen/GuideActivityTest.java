package com.fenvofen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.fenvofen.Utils.DesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The splash screen's way on: to sign-in, the profile or the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private static final String MAIL = "ann@example.com", PASSWORD = "secret12";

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
        HttpURLConnection register = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/user/mail").openConnection();
        register.setDoOutput(true);
        try (OutputStream out = register.getOutputStream()) {
            out.write(("{\"mail\":\"" + MAIL + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, register.getResponseCode());
        host.app.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).edit().putString("userName", MAIL)
                .putBoolean("userLogin", true).putString("pwd", new DesUtils().encrypt(PASSWORD)).commit();
        Map<String, Object> profile = host.server.user(MAIL).profile;

        host.launch();
        assertEquals(profile.get("id"), opened(host, PersonalInfoActivity.class).getStringExtra("refUserID"));

        profile.put("nick", "Ann");
        profile.put("gender", "1");
        profile.put("birthday", "1990-05-17");
        profile.put("height", "168");
        profile.put("weight", "60");
        profile.put("sp", "120");
        profile.put("dp", "80");
        host.launch();
        Intent main = opened(host, MainActivity.class);
        assertEquals(profile.get("id"), main.getStringExtra("refUserID"));
        assertEquals(true, main.getBooleanExtra("needAutoRect", false));
    }
}
