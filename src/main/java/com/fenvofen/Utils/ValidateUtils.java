/*
 * Static input checks for form fields: most check methods test a string or integer against a
 * length, an inclusive range or a regular expression, and on failure show a localized message
 * through showMsg before returning false. The *Format helpers hold the patterns and are shared by
 * several checks, while checkMobileNO2 and checkEmail2 give the same verdict without a message.
 * Every message goes through one static Toast that is created on first use and reused afterwards.
 * A separate helper measures a string with ASCII characters counting one and all others two.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvofen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {
    /**
     * Created with the first Context passed to showMsg and never reset, so every later message
     * reuses this one toast.
     */
    private static Toast toast;

    /**
     * 判断不为空
     */
    public static boolean checkRequired(Context context, String value) {
        boolean result = true;
        // Fails on null or empty only; a string of spaces passes, since TextUtils.isEmpty tests
        // the length and nothing else.
        if (TextUtils.isEmpty(value) || value.length() < 1) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_no_null));
        }
        return result;
    }

    /**
     * 判断用户名
     */
    public static boolean checkName(Context context, String value) {
        boolean result = true;
        // nameFormat narrows the 1 to 20 bound here to 3 to 16 characters, so "ab" fails even
        // though its length is within 1 to 20.
        if (TextUtils.isEmpty(value) || value.length() < 1 || value.length() > 20 || !nameFormat(value)) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_nick_name));
        }
        return result;
    }

    /**
     * 判断亲友
     */
    public static boolean checkFriendName(Context context, String value) {
        boolean result = true;
        if (TextUtils.isEmpty(value) || value.length() < 2 || value.length() > 10 || !textFormat(value)) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_relatives));
        }
        return result;
    }


    /**
     * 判断手机号
     */
    public static boolean checkMobileNO(Context context, String mobiles) {
        // Exactly 11 digits, starting with 1 and a second digit from 3 to 9: "13812345678" passes,
        // while "12812345678" and the ten-digit "1381234567" fail.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        if (!m.matches()) {
            showMsg(context, context.getResources().getString(R.string.valid_number));
        }
        return m.matches();
    }

    /**
     * Same pattern as checkMobileNO, but it only returns the verdict and shows nothing.
     */
    public static boolean checkMobileNO2(Context context, String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    public static boolean checkHeight(Context context, int value) {
        boolean result = true;
        // Bounds are inclusive: 50 and 250 pass, 49 and 251 fail; the other numeric checks below
        // follow the same pattern with their own bounds.
        if (value < 50 || value > 250) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_height));
        }
        return result;
    }

    public static boolean checkWeight(Context context, int value) {
        boolean result = true;
        if (value < 10 || value > 250) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_weight));
        }
        return result;
    }

    public static boolean checkTargetHeatrate(Context context, int value) {
        boolean result = true;
        if (value < 50 || value > 150) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_heatrate));
        }
        return result;
    }

    public static boolean checkArmLength(Context context, int value) {
        boolean result = true;
        if (value < 10 || value > 150) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_armLength));
        }
        return result;
    }

    public static boolean checkStepSize(Context context, int value) {
        boolean result = true;
        if (value < 30 || value > 150) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_step_length));
        }
        return result;
    }

    public static boolean checkSportTarget(Context context, int value) {
        boolean result = true;
        // Zero is a valid target; only negatives and values above 99999 fail.
        if (value < 0 || value > 99999) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_sport_target));
        }
        return result;
    }

    /**
     * 检验输入的密码是否一致
     */
    public static boolean checkPassword(Context context, String value, String valueAgain) {
        boolean result = false;
        // The format is checked first and shows its own message on failure. Only a well-formed
        // first value is compared with valueAgain, and a mismatch, including a null valueAgain,
        // shows the mismatch message instead, so at most one message appears.
        if (checkPassword(context, value)) {
            if (!value.equals(valueAgain)) {
                showMsg(context, context.getResources().getString(R.string.valid_login_pwd));
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断密码格式
     */
    public static boolean checkPassword(Context context, String value) {
        boolean result = true;
        if (!passwordFormat(value)) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_password));
        }
        return result;
    }

    /**
     * 判断邮箱格式
     */
    public static boolean checkEmail(Context context, String value) {
        boolean result = true;
        // The 40-character cap applies on top of the pattern; check uses a lower cap of 31 for the
        // same kind of address.
        if (!emailFormat(value) || value.length() > 40) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_email));
        }
        return result;
    }
    public static boolean checkEmail2(Context context, String value) {
        // Same test as checkEmail, returned without a message.
        return emailFormat(value) && value.length() <= 40;

    }

    /**
     * 判断验证码
     */
    public static boolean checkCode(Context context, String value) {
        boolean result = true;
        // Only the length is tested, so any six characters pass, digits or not.
        if (value.length() != 6) {
            result = false;
            showMsg(context, context.getResources().getString(R.string.valid_check_code));
        }
        return result;
    }

    /**
     * 判断邮箱和密码
     */
    public static boolean check(Context context, String username, String password) {
        boolean result = false;
        // A bad address shows the email message here, while a bad password is reported inside
        // checkPassword, so a failure always shows exactly one message.
        if (emailFormat(username) && username.length() <= 31) {
            if (checkPassword(context, password)) {
                result = true;
            }
        } else {
            showMsg(context, context.getResources().getString(R.string.valid_email));
        }
        return result;
    }

    /**
     * 判断邮箱是否合法
     *
     * @param email 邮箱
     * @return 是否合法
     */
    private static boolean emailFormat(String email) {
        Pattern pattern = Pattern.compile("^[A-Za-z\\d]+(\\.[A-Za-z\\d]+)*@([\\dA-Za-z](-[\\dA-Za-z])?)+(\\.{1,2}[A-Za-z]+)+$");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    /**
     * 判断密码是否合法
     *
     * @param password 密码
     * @return 是否合法
     */
    private static boolean passwordFormat(String password) {
        // 6 to 15 ASCII letters or digits: "abc123" passes, while "abc12" (five characters) and
        // "abc 123" (a space) fail.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{6,15}$");
        Matcher mc = pattern.matcher(password);
        return mc.matches();
    }

    /**
     * 判断用户名是否合法(中文,数字,字符,字母)
     *
     * @param name 用户名
     * @return 是否合法
     */
    public static boolean nameFormat(String name) {
        // Allows CJK ideographs from U+4E00 to U+9FA5, ASCII letters, digits, underscore,
        // whitespace and a literal asterisk, 3 to 16 characters in all; each Chinese character
        // counts as one.
        Pattern pattern = Pattern.compile("^[\u4E00-\u9FA5A-Za-z0-9_\\s*]{3,16}$");
        Matcher mc = pattern.matcher(name);
        return mc.matches();
    }

    /**
     * 判断亲友名(中文,字母)
     */
    public static boolean textFormat(String name) {
        // Chinese ideographs or ASCII letters only, with the same 2 to 10 length bound that
        // checkFriendName applies.
        Pattern pattern = Pattern.compile("^[\u4E00-\u9FA5A-Za-z]{2,10}$");
        Matcher mc = pattern.matcher(name);
        return mc.matches();
    }

    /**
     * 获取指定字符串长度
     */
    public static int getStringLength(String s) {
        int charLen = 0;
        // Counts UTF-16 chars: "ab中" gives 1 + 1 + 2 = 4, and a character outside the Basic
        // Multilingual Plane is two chars, so it counts 4.
        for (char c : s.toCharArray()) {
            charLen += getSpecialCharLength(c);
        }
        return charLen;
    }

    /**
     * 获取指定字符长度
     */
    private static int getSpecialCharLength(char c) {
        return (ValidateUtils.isLetter(c)) ? 1 : 2;//ASCII字符为1个字节，其他为2个字节
    }

    /**
     * 判断字符是否为ASCII字符(true：1个字节;false:2个字节)
     */
    private static boolean isLetter(char c) {
        // Integer division by 128 gives 0 only for code units 0 to 127, the ASCII range.
        return c / 128 == 0;
    }

    /**
     * show msg
     */
    public static void showMsg(Context context, String msg) {
        // Later calls change only the text of the existing toast, so a new message replaces one
        // still on screen instead of queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断生日格式是否正确且不晚于现在
     */
    public static boolean checkBirthday(Context context, String str) {
        // Formats are tried in order, and the first one that parses and formats back identically
        // decides the result. A string that parses but does not format back identically is passed
        // on to the later formats.
        String[] formats = {"yyyy-MM-dd", "yyyyMMdd", "MM-dd-yyyy", "yyyy年MM月dd日"};
        Date birth = null;
        boolean isRight = false;
        for (String format : formats) {
            try {
                // SimpleDateFormat parses leniently by default, so "2020-02-30" parses to 1 March.
                // Formatting it back gives "2020-03-01", which differs, so this format is
                // rejected. In the same way "2020-1-5" fails against "2020-01-05", so only
                // zero-padded input is accepted.
                birth = new SimpleDateFormat(format).parse(str);

                if (!new SimpleDateFormat(format).format(birth).equals(str)) {
                    continue;
                }
                isRight = true;
                break;
            } catch (ParseException ignored) {
            }
        }

        // 日期格式匹配是否正确
        if (isRight) {
            // The parsed date is midnight in the default time zone, so today's date passes and
            // tomorrow's fails.
            long now = new Date().getTime();
            long son = birth.getTime();

            // 日期先后比较
            if (son <= now) {
                return true;
            } else {
                showMsg(context, context.getResources().getString(R.string.valid_birthday));
                return false;
            }
        } else {
            showMsg(context, context.getResources().getString(R.string.valid_datetime));
            return false;
        }
    }
}
