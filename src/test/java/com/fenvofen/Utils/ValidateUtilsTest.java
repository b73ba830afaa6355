/*
 * Checks ValidateUtils field rules with the application context, reading the latest toast to see
 * which message a failing check showed. It covers mobile numbers, e-mail form and length, password
 * format and confirmation, names, codes and display length. It also covers inclusive height
 * bounds, and birthdays that must be real dates no later than today.
 */
package com.fenvofen.Utils;

import android.content.Context;

import com.fenvofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilsTest {
    /**
     * Robolectric's application, whose string resources give the expected toast texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ShadowToast keeps the text of the last toast shown, so this names the message of the most
     * recent failing check.
     */
    private void assertToast(int resId) {
        assertEquals(context.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountFields() {
        assertTrue(ValidateUtils.checkMobileNO2(context, "13812345678"));
        // A number starting 12 is refused where the same digits after 13 pass.
        assertFalse(ValidateUtils.checkMobileNO2(context, "12812345678"));
        // Ten digits is one short.
        assertFalse(ValidateUtils.checkMobileNO(context, "1381234567"));
        assertToast(R.string.valid_number);

        assertTrue(ValidateUtils.checkEmail2(context, "a.b@x-y.com"));
        assertFalse(ValidateUtils.checkEmail2(context, "a..b@x.com"));
        // A 41-character address fails checkEmail2.
        assertFalse(ValidateUtils.checkEmail2(context, "abcdefghijabcdefghijabcdefghijabcd@xy.com"));
        // Login allows at most 31 characters of e-mail.
        assertTrue(ValidateUtils.check(context, "abcdefghijabcdefghijabcde@x.com", "abc123"));
        // One more character makes 32, which fails and shows the e-mail message.
        assertFalse(ValidateUtils.check(context, "abcdefghijabcdefghijabcdef@x.com", "abc123"));
        assertToast(R.string.valid_email);

        // Format is checked before the match, and only one message shows.
        assertFalse(ValidateUtils.checkPassword(context, "abc12", "abc12"));
        assertToast(R.string.valid_password);
        // Right format but a different confirmation shows the mismatch message instead.
        assertFalse(ValidateUtils.checkPassword(context, "abc123", "abc124"));
        assertToast(R.string.valid_login_pwd);
        assertTrue(ValidateUtils.checkPassword(context, "abc123", "abc123"));
        // A space fails the one-argument form.
        assertFalse(ValidateUtils.checkPassword(context, "abc 123"));

        // Chinese letters, underscore, digit, space and asterisk are all accepted, while two
        // letters are too short.
        assertTrue(ValidateUtils.checkName(context, "名字_1 *"));
        assertFalse(ValidateUtils.checkName(context, "ab"));
        assertFalse(ValidateUtils.checkFriendName(context, "Tom1"));
        assertTrue(ValidateUtils.checkCode(context, "12345a"));
        // A Chinese character counts as two, so "ab中" has length 4.
        assertEquals(4, ValidateUtils.getStringLength("ab中"));
    }

    @Test
    public void rangesAreInclusive() {
        // 50 and 250 both pass because the bounds belong to the range.
        assertTrue(ValidateUtils.checkHeight(context, 50) && ValidateUtils.checkHeight(context, 250));
        assertFalse(ValidateUtils.checkHeight(context, 251));
        assertToast(R.string.valid_height);
    }

    @Test
    public void birthdayMustBeARealPastDate() {
        // Today passes as the latest allowed birthday, and so does a date written without dashes.
        assertTrue(ValidateUtils.checkBirthday(context, TimeUtils.getCurrentDate()));
        assertTrue(ValidateUtils.checkBirthday(context, "19900101"));
        // 30 February is not a real date, so it gets the date-time message rather than the
        // birthday one.
        assertFalse(ValidateUtils.checkBirthday(context, "2020-02-30"));
        assertToast(R.string.valid_datetime);
        // Tomorrow is a real date but in the future.
        assertFalse(ValidateUtils.checkBirthday(context, TimeUtils.getDatePlus(TimeUtils.getCurrentDate(), 1)));
        assertToast(R.string.valid_birthday);
    }
}
