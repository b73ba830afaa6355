/*
 * Feeds a watch two HRV readings two days apart, syncs them into the app, then walks the pressure,
 * fatigue and HRV screens day by day by swiping. Each screen shows its day as a ViewFlipper page.
 * shown() joins the title, the fatigue, pressure and HRV texts and the value the screen's chart
 * marks. One string per step therefore pins both the day chosen and which measure the chart
 * follows. Switching screens keeps the day that was last shown.
 */
package com.fenvofen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Pressure, fatigue and HRV of a day and the days before, from the dashboard, on what the watch measured. */
@RunWith(RobolectricTestRunner.class)
public class HrvTest {

    /** The page of the day shown. */
    private static View page(Activity health) {
        return ((ViewFlipper) health.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    /** Title, then fatigue, pressure and HRV, then the value the chart of this screen marks. */
    private static String shown(Activity health) {
        View page = page(health);
        // The chart value has no TextView, so it is read by reflection through getmValue and
        // appended last.
        return ((TextView) health.findViewById(R.id.txtTitle)).getText() + " " + ((TextView) page.findViewById(R.id.health_tired)).getText() + " "
                + ((TextView) page.findViewById(R.id.health_pressure)).getText() + " " + ((TextView) page.findViewById(R.id.health_heart)).getText()
                + " " + ReflectionHelpers.callInstanceMethod(page.findViewById(R.id.hrvChart), "getmValue");
    }

    @Test
    public void aDayAndTheDaysBeforeOnTheThreeScreens() throws Exception {
        AppHost host = new AppHost();
        Watch watch = new Watch("C0:FF:EE:00:00:01", "W1");
        Activity main = host.addWatch(host.signIn(), watch);
        String today = TimeUtils.getCurrentDate(), yesterday = TimeUtils.getDatePlus(today, -1), before = TimeUtils.getDatePlus(today, -2);
        // Arguments go in as pressure, HRV, fatigue: the reading 40, 55, 20 shows as fatigue 20,
        // pressure 40, HRV 55. Nothing is added for yesterday, so that day shows No data and a
        // chart value of 0.
        watch.addHrv(before + " 10:00:00", 75, 130, 95);
        watch.addHrv(today + " 11:00:00", 40, 55, 20);
        host.sync(main, watch);

        // Pressure first: today's reading; no day after it; the day before has none; the one before that.
        main.findViewById(R.id.health_area).performClick();
        Activity health = host.follow(HealthActivity.class);
        assertEquals(today + " 11:00 20 40 55 40", shown(health));
        // A swipe of -300 asks for the next day. Today has none, so the page stays the same; +300
        // goes one day back.
        host.swipe(page(health), -300);
        assertEquals(today + " 11:00 20 40 55 40", shown(health));
        host.swipe(page(health), 300);
        assertEquals(yesterday + " No data No data No data 0", shown(health));
        host.swipe(page(health), 300);
        assertEquals(before + " 10:00 95 75 130 75", shown(health));

        // Fatigue, then HRV, on the same day, and back to today; then pressure again.
        page(health).findViewById(R.id.layout_tired).performClick();
        Activity fatigue = host.follow(Health2Activity.class);
        // Fatigue opens on the day pressure was left on, and its chart marks fatigue (95) where
        // the pressure chart marked 75.
        assertEquals(before + " 10:00 95 75 130 95", shown(fatigue));
        host.swipe(page(fatigue), -300);
        assertEquals(yesterday + " No data No data No data 0", shown(fatigue));
        page(fatigue).findViewById(R.id.layout_heart).performClick();
        Activity hrv = host.follow(Health3Activity.class);
        // The HRV screen opens on yesterday, the day the fatigue screen was left on.
        assertEquals(yesterday, ((TextView) hrv.findViewById(R.id.txtTitle)).getText().toString());
        host.swipe(page(hrv), -300);
        // Here the chart marks the HRV value, 55.
        assertEquals(today + " 11:00 20 40 55 55", shown(hrv));
        page(hrv).findViewById(R.id.layout_pressure).performClick();
        assertEquals(today + " 11:00 20 40 55 40", shown(host.follow(HealthActivity.class)));
    }
}
