/*
 * Turns app requests for a BLE wearable into GATT reads, writes and notification changes, which
 * BluetoothLeService carries out. The requests cover settings, health readings, PPG/ECG streaming,
 * battery and firmware update. Each request method resolves a service through
 * getBluetoothLeServiceId and stores the chosen characteristic in the shared
 * mOperateCharacteristic field. Only then does it call a requst helper or the service directly,
 * because the helpers act on whatever that field holds at call time. Multi-value settings are
 * packed into fixed byte layouts, partly through BCDCodeUtils. PPG/ECG sessions chain timed
 * commands on a main-looper Handler, and notification enabling goes out before the delayed writes.
 */
package com.fenvofen.bluetoothlegatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.Utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * One shared instance, obtained through getInstance, keeps state between calls: the last resolved
 * service and characteristic, and the battery characteristic whose notifications are currently
 * enabled from here.
 */
public class BluetoothLeRequstUtil {

    private static final String TAG = BluetoothLeRequstUtil.class.getSimpleName();

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a half-constructed object.
     */
    private static volatile BluetoothLeRequstUtil instance = null;

    private Context mContext = null;
    private BluetoothLeService mBluetoothLeService = null;
    /**
     * Holds the last service resolved by any request method. It is overwritten on every call and
     * becomes null when the lookup fails.
     */
    private BluetoothGattService mOperateGattService = null;
    /**
     * The characteristic the requst helpers act on. Each request method sets it just before
     * calling a helper, so a helper called on its own uses whatever the previous request left
     * here. When the service lacks the requested UUID, getCharacteristic stores null here and the
     * helpers then send nothing.
     */
    private BluetoothGattCharacteristic mOperateCharacteristic = null;
    private BluetoothGattCharacteristic mNotifyCharacteristic = null;
    /**
     * Bound to the main looper, so every delayed step of the PPG/ECG sequences runs on the main
     * thread, in order of its due time.
     */
    private Handler mHandler = null;

    /**
     * Command codes 0 to 5, sent by startEcgDataWriteRequst as a 2-byte UINT16 payload on the
     * ECG/PPG write characteristic. Each close code is one more than its open code.
     */
    private final int OPEN_PPG_VALUE_TEST = 0;
    private final int CLOSE_PPG_VALUE_TEST = 1;
    private final int OPEN_PPG512_VALUE_TEST = 2;
    private final int CLOSE_PPG512_VALUE_TEST = 3;
    public static final int OPEN_ECG_VALUE_TEST = 4;
    public static final int CLOSE_ECG_VALUE_TEST = 5;

    /**
     * The read commands 0x1000 (4096) and 0x1001 (4097) and the open-BMP command 0x0006 go through
     * the same 2-byte payload as the test commands above.
     */
    private final int READ_PPG_VALUE = 0x1000;
    private final int READ_ECG_VALUE = 0x1001;
    private final int OPEN_BMP_VALUE = 0x0006;

    /**
     * Gap in milliseconds between steps of the open sequences. For example, openPpgAndGetDataByBle
     * sends the open command at 600 ms and the read command at 1200 ms after the call.
     */
    private final int ECG_PPG_DELAY = 600;

    /**
     * Set only by startSetBatteryNotify, and cleared by startGetBatteryRequst after it disables
     * that notification. Non-null means battery notifications were enabled and not yet turned off
     * from here.
     */
    private BluetoothGattCharacteristic mBatteryNotifyCharacteristic = null;

    /**
     * Each constant selects exactly one command value in startEcgDataWriteRequst. read_ppg and
     * read_ecg also record a read type on the service before the write.
     */
    public enum LeEnum {
        open_ppg_test,
        close_ppg_test,
        open_ppg_512_test,
        close_ppg_512_test,
        open_ecg_test,
        close_ecg_test,
        read_ecg,
        read_ppg,
        open_bmp
    }

    /**
     * Keeps the context for ConfigDAO lookups and the service that performs every GATT operation.
     * The handler is created here once for all delayed sequences.
     */
    private BluetoothLeRequstUtil(Context context, BluetoothLeService mBluetoothLeServiceIns) {
        mContext = context;
        mBluetoothLeService = mBluetoothLeServiceIns;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the arguments of the call that actually creates the instance are kept. Later calls
     * return that same instance and ignore their context and service, even if a different service
     * object is passed.
     */
    public static BluetoothLeRequstUtil getInstance(Context context, BluetoothLeService mBluetoothLeServiceIns) {
        if (instance == null) {
            synchronized (BluetoothLeRequstUtil.class) {
                if (instance == null) {
                    instance = new BluetoothLeRequstUtil(context, mBluetoothLeServiceIns);
                }
            }
        }
        return instance;

    }

    /**
     * Joins the decimal code of each char with commas and adds no trailing comma. "Hi" gives
     * "72,105", "A" gives "65", and an empty string gives an empty result. It works on UTF-16
     * chars, so a character outside the Basic Multilingual Plane yields two numbers, one per
     * surrogate.
     */
    public static String stringToAscii(String value) {
        StringBuffer sbu = new StringBuffer();
        Log.d(TAG, "before----------switch_str =  " + sbu.toString());
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                sbu.append((int) chars[i]).append(",");

            } else {
                sbu.append((int) chars[i]);
            }

        }
        //------------switch_str = 97,98,99,97,98
        Log.d(TAG, "after---------switch_str =  " + sbu.toString());
        return sbu.toString();
    }


    //////////////////////////////////////////
    //////////////// 公共函数区 /////////////////
    //////////////////////////////////////////
    public void requstGetCharateristicValue() {
        // Issues a read only when the PROPERTY_READ bit is set. A null or unreadable
        // characteristic sends nothing and reports nothing. The value is not returned here; it
        // arrives later through the service's callbacks.
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            Log.d(TAG, "requstGetCharateristicValue----------charaProp = " + charaProp);
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                mBluetoothLeService.readCharacteristicNeedCheck(mOperateCharacteristic);
            }
        }
    }

    // 开启蓝牙服务的 notification/indications
    public void requstCharateristicEnableNotification() {
        // Unlike the read helper, this makes no property check before asking the service to enable
        // notifications on the current characteristic, and it passes true as the second argument.
        // A null characteristic is skipped silently.
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            mBluetoothLeService.setNotificationEnableNeedCheck(mOperateCharacteristic,true);
        }
    }

    /**
     * Counterpart of the enable helper, with the same null skip and the same true second argument,
     * acting on whatever characteristic the caller just stored.
     */
    public void requstCharateristicDisableNotification() {
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            mBluetoothLeService.setNotificationDisableNeedCheck(mOperateCharacteristic,true);
        }
    }

    // 时间转换为 ASSiC char
    public void requstWriteDateTimeCharateristicValue() {
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            Log.d(TAG, "WriteDateTime-----------------------------charaProp = " + charaProp);
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                // Digits are not SimpleDateFormat pattern letters, so the trailing 0000 is copied
                // literally. The result is fourteen date-time digits followed by four '0'
                // characters, 18 ASCII bytes in all, taken from the device's local time zone
                // before BCDCodeUtils converts them.
                SimpleDateFormat dateTime = new SimpleDateFormat("yyyyMMddHHmmss0000");
                byte[] dateByte = dateTime.format(new Date()).getBytes();
                byte[] sendByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(dateByte,dateByte.length);
                mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendByte);
            }
        }
    }

    /**
     * 请勿扰模式, 注意STRING类型, 需要转换为ASSIC CHAR[]
     * @param status 状态
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void startWriteRestModeRequst(int status, String startTime, String endTime) {
        // Both time strings are converted before the characteristic is checked, so the conversion
        // runs even when nothing ends up being sent.
        Log.d(TAG, "onChildClick----------startWriteRestModeRequst =  " + mOperateCharacteristic);
        byte[] startBcdByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(startTime.getBytes(),startTime.getBytes().length);
        byte[] endBcdByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(endTime.getBytes(),endTime.getBytes().length);
        // Layout: one status byte, then the converted start time, then the converted end time. The
        // length is therefore 1 plus both converted lengths.
        byte[] sendByte = new byte[startBcdByte.length + endBcdByte.length + 1];
        Log.d(TAG, "----startWriteRestModeRequst----status = " + status
                + " startTime = " + startTime + " endTime = " + endTime);
        if (mOperateCharacteristic != null) {
            sendByte[0] = (byte) status;
            for (int j = 0; j < startBcdByte.length; j++) {
                sendByte[j + 1] = startBcdByte[j];
            }
            for (int j = 0; j < endBcdByte.length; j++) {
                sendByte[j + startBcdByte.length + 1] = endBcdByte[j];
            }
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendByte);
        }
    }

    /**
     * 提醒设置, 日期字符串转换为BCD后写入
     * @param status 状态
     * @param remind_id 提醒id
     * @param remind_type 提醒类型
     * @param remind_date 提醒日期时间字符串
     * @param remind_repeat 重复设置
     */
    public void startWriteRemindCharateristic(int status, int remind_id, int remind_type, String remind_date, int remind_repeat) {
        Log.d(TAG, "onChildClick----------startWriteRemindCharateristic =  " + mOperateCharacteristic);
        byte[] dateByte = remind_date.getBytes();
        byte[] bcdByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(dateByte, dateByte.length);
        // Fixed 12-byte layout: id at 0, type at 1, eight bytes reserved for the converted date at
        // 2 through 9, repeat at 10, status at 11. If the converted date is shorter than 8 bytes,
        // the unused bytes stay zero from array initialisation.
        byte[] sendByte = new byte[8 + 2 + 1 + 1];

        Log.d(TAG, " remind_date = " + remind_date + " remind_id = " + remind_id + " remind_type = " + remind_type + " remind_repeat = " + remind_repeat);
        if (mOperateCharacteristic != null) {
            // Each (byte) cast keeps only the low 8 bits. For example, a remind_id of 300 goes out
            // as 44, because 300 minus 256 is 44.
            sendByte[0] = (byte) remind_id;
            sendByte[1] = (byte) remind_type;
            for (int j = 0; j < bcdByte.length; j++) {
                sendByte[j + 2] = bcdByte[j];
            }
            sendByte[8 + 2] = (byte) remind_repeat;
            sendByte[8 + 2 + 1] = (byte) status;
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendByte);
        }
    }

    /**
     * 久坐提醒
     * @param timeLen 时长, 按小端写入4字节
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param status 状态
     */
    public void startWriteSedentaryRemind(int timeLen, String startTime, String endTime, int status) {
        Log.d(TAG, "onChildClick----------startWriteRemindCharateristic =  " + mOperateCharacteristic);
        byte[] startBcdByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(startTime.getBytes(),startTime.getBytes().length);
        byte[] endBcdByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(endTime.getBytes(),endTime.getBytes().length);

        // Length is the start length plus the end length plus 5: four bytes of timeLen at the
        // front, the two converted times, and one trailing status byte.
        byte[] sendByte = new byte[startBcdByte.length + 4 + endBcdByte.length +1];

        Log.d(TAG, " timeLen = " + timeLen + " startTime = " + startTime + " endTime = " + endTime + " status = " + status);
        if (mOperateCharacteristic != null) {
            // timeLen is written little-endian by hand. 300 (0x012C) becomes 2C 01 00 00, and -1
            // becomes FF FF FF FF.
            sendByte[0] = (byte) (timeLen & 0xff);
            sendByte[1] = (byte) ((timeLen >> 8) & 0xff);
            sendByte[2] = (byte) ((timeLen >> 16) & 0xff);
            sendByte[3] = (byte) ((timeLen >> 24) & 0xff);
            for (int j = 0; j < startBcdByte.length; j++) {
                sendByte[j + 4] = startBcdByte[j];
            }
            for (int j = 0; j < endBcdByte.length; j++) {
                sendByte[j + startBcdByte.length + 4] = endBcdByte[j];
            }
            // The status goes in the last slot, whose index equals the length minus one, right
            // after the end time.
            sendByte[startBcdByte.length + 4 + endBcdByte.length] = (byte) status;
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendByte);
        }
    }

    /**
     * 运动目标
     * @param stepTarget 步数
     * @param kalTarget 卡路里
     * @param distanceTarget 距离
     * @param timeTarget 时间
     */
    public void requstWriteSportTargetCharateristicValue(int stepTarget, int kalTarget, int distanceTarget, int timeTarget) {
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            Log.d(TAG, "WriteSportTarget------------------------------- charaProp = " + charaProp);
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                // 16 bytes holding four UINT32 fields: steps at 0, calories at 4, distance at 8,
                // time at 12. The setValue calls fill separate slots, so their order does not
                // change the payload.
                byte[] mSendBytes = new byte[16];
                BCDCodeUtils.setValue(timeTarget, "UINT32", 12, mSendBytes);
                BCDCodeUtils.setValue(stepTarget, "UINT32", 0, mSendBytes);
                BCDCodeUtils.setValue(kalTarget, "UINT32", 4, mSendBytes);
                BCDCodeUtils.setValue(distanceTarget, "UINT32", 8, mSendBytes);

                mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, mSendBytes);
            }
        }
    }

    public void startWriteBirthdayCharateristic(int sex, String birthdayStr) {
        Log.d(TAG, "onChildClick----------startWriteRemindCharateristic =  " + mOperateCharacteristic);
        byte[] dateByte = birthdayStr.getBytes();
        byte[] bcdByte = BCDCodeUtils.ascii_byte_array_to_bcd_byte_array(dateByte, dateByte.length);
        // Layout: one sex byte, followed by the converted birthday bytes.
        byte[] sendByte = new byte[bcdByte.length + 1];

        Log.d(TAG, " sex = " + sex + " birthdayStr = " + birthdayStr);
        if (mOperateCharacteristic != null) {
            sendByte[0] = (byte) sex;
            for (int j = 0; j < bcdByte.length; j++) {
                sendByte[j + 1] = bcdByte[j];
            }
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendByte);
        }
    }

    /**
     * 配置年龄、性别、身高、体重、臂长
     * @param age
     * @param sex
     * @param height
     * @param weight
     * @param armLength
     */
    public void requstWriteHeightWeightCharateristicValue(int age,int sex, int height, int weight, int armLength) {
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            Log.d(TAG, "WriteHeightWeight------------------------------charaProp = " + charaProp);
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                // 20 bytes holding five UINT32 fields: height at 0, weight at 4, age at 8, sex at
                // 12, arm length at 16. Callers must supply age already computed, as
                // startPersonDataWriteRequst does.
                byte[] mSendBytes = new byte[20];
                BCDCodeUtils.setValue(armLength, "UINT32", 16, mSendBytes);
                BCDCodeUtils.setValue(height, "UINT32", 0, mSendBytes);
                BCDCodeUtils.setValue(weight, "UINT32", 4, mSendBytes);
                BCDCodeUtils.setValue(age, "UINT32", 8, mSendBytes);
                BCDCodeUtils.setValue(sex,"UINT32",12,mSendBytes);

                mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, mSendBytes);
            }
        }
    }

    /**
     * 配置血压
     */
    public void requstWriteBloodCharateristicValue(int diastolic, int systolic) {
        if (mOperateCharacteristic != null) {
            int charaProp = mOperateCharacteristic.getProperties();
            Log.d(TAG, "requstWriteBloodCharateristicValue----------charaProp = " + charaProp);
            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                // 8 bytes holding two UINT32 fields: diastolic at offset 0 and systolic at offset
                // 4, which is the reverse of the order the values are set in.
                byte[] mSendBytes = new byte[8];
                BCDCodeUtils.setValue(systolic, "UINT32", 4, mSendBytes);
                BCDCodeUtils.setValue(diastolic, "UINT32", 0, mSendBytes);

                mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, mSendBytes);
            }
        }
    }

    /**
     * 根据设备的ID, 找到对应的服务, 如果出错, 则需要断开连接, 重连...
     */
    public BluetoothGattService getBluetoothLeServiceId(String service_uuid) {
        // Returns null in three cases: the device is not connected, the service has no
        // BluetoothGatt, or the GATT has no service with that UUID. Only the last two ask the
        // service to disconnect and reconnect; the first just logs. UUID.fromString throws
        // IllegalArgumentException for a malformed UUID string. Every caller in this class checks
        // for null and then sends nothing.
        BluetoothGattService gattServiceId = null;
        if (!BleDeviceUtil.isDeviceConnected()) {
            Log.w(TAG, "getBluetoothLeSettingServiceId-----NOW_IS_DISCONNECTED------- ");
        } else {
            BluetoothGatt bluetoothGatt = mBluetoothLeService.getmBluetoothGatt();
            if (bluetoothGatt == null) {
                Log.w(TAG, "getBluetoothLeSettingServiceId-----bluetoothGatt 为空------- ");
                mBluetoothLeService.disconnectNeedReconnect();
            } else {
                gattServiceId = bluetoothGatt.getService(UUID.fromString(service_uuid));
                if (gattServiceId == null) {
                    Log.w(TAG, "-------------服务ID为空----service_uuid = " + service_uuid);
                    mBluetoothLeService.disconnectNeedReconnect();
                }
            }
        }
        return gattServiceId;
    }

    ////////////////////////////////////////
    /////////////// 读写函数区 ////////////////
    ////////////////////////////////////////
    public void startSetDateTimeWriteRequst() {
        // Pattern shared by the request methods below: resolve the service, store the
        // characteristic, then call a helper that reads the stored field. If the service lookup
        // fails, the previous characteristic stays in the field, but the helper is not reached.
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_DATE_TIME_RW));
            requstWriteDateTimeCharateristicValue();
        }
    }

    /**
     * Stores the reminder characteristic of the settings service, then builds and writes the fixed
     * 12-byte reminder payload.
     */
    public void startSetReminderWriteRequst(int status, int remind_id, int remind_type, String remind_date, int remind_repeat) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_REMINDER_W));
            startWriteRemindCharateristic(status, remind_id, remind_type, remind_date, remind_repeat);
        }
    }

    /**
     * Read-only request. The IMEI value comes back through the service's read callback, and only
     * if the characteristic allows reads.
     */
    public void startGetImeiReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_GET_IMEI_R));
            requstGetCharateristicValue();
        }
    }

    /**
     * Reads the language characteristic. The same UUID is written by startSetLanguageWriteRequst.
     */
    public void startGetLanguageReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_LANGUAGE_RW));
            requstGetCharateristicValue();
        }
    }

    public void startSetLanguageWriteRequst(int language_index) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_LANGUAGE_RW));
            // The whole payload is one UINT8 byte holding language_index. There is no property
            // check here; the write goes straight to the service.
            byte[] sendBytes = new byte[1];
            BCDCodeUtils.setValue(language_index, "UINT8", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    public void startSetBrightStandbyTimeRequst(int backlight_time) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_GET_BRIGHT_STANDBY_TIME));
            // Four bytes carrying backlight_time as a UINT32, written without the property check
            // the requst helpers use.
            byte[] sendBytes = new byte[4];
            BCDCodeUtils.setValue(backlight_time, "UINT32", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    /**
     * 在此查表发送步数目标, 无配置时改为读取
     * @param user_id
     */
    public void startSetSportTargetRequst(String user_id) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_STEP_TARGET_RW));
            // Looks up the user's config twice, once for the test and once for the value. If the
            // "step" key is missing (null), it reads the current target from the device instead of
            // writing.
            if (ConfigDAO.getInstance(mContext).getConfigData(user_id).get("step") == null) {
                requstGetCharateristicValue();
            } else {
                HashMap<String, String> ConfigData = ConfigDAO.getInstance(mContext).getConfigData(user_id);
                // An empty stored step string sends the default of 5000. Any other text is parsed
                // by Integer.valueOf, which throws NumberFormatException for non-numeric text.
                // Calories, distance and time are always sent as 0 on this path.
                int stepTarget = Integer.valueOf(ConfigData.get("step").equals("") ? "5000" : ConfigData.get("step"));
                requstWriteSportTargetCharateristicValue(stepTarget, 0, 0, 0);
            }
        }
    }

    public void startSetSportTargetRequst(int stepTarget, int kalTarget, int distanceTarget, int timeTarget) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_STEP_TARGET_RW));
            // Sends all four targets exactly as given, with no default applied for zero values.
            requstWriteSportTargetCharateristicValue(stepTarget, kalTarget, distanceTarget, timeTarget);
        }
    }

    public void startSetRestModeRequst(int status, String startTime, String endTime) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SETTING);
        if (mOperateGattService != null) {
            // Stores the rest-mode characteristic of the settings service, then builds the
            // status-plus-two-times payload.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_REST_MODE));
            startWriteRestModeRequst(status, startTime, endTime);
        }
    }

    /**
     * 读取运动数据
     */
    public void startStepsReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the step characteristic of the sport/health service. The same UUID is used by
            // the notify enable and disable requests below.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_STEPS_READ));
            requstGetCharateristicValue();
        }
    }

    public void stepNotifyEnableRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Enables notifications on the step characteristic, so step values arrive through the
            // service's change callback instead of one-off reads.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_STEPS_READ));
            requstCharateristicEnableNotification();
        }
    }

    public void stepNotifyDisableRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Disables notifications on the same step characteristic that stepNotifyEnableRequst
            // turns on.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_STEPS_READ));
            requstCharateristicDisableNotification();
        }
    }
    /**
     * 读取步数缓存数组
     */
    public void startCacheStepsReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the step cache array. The count of cached records comes from a separate
            // characteristic, read by startStepCacheTimesReadRequst.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_READ));
            requstGetCharateristicValue();
        }
    }

    /**
     * 读取步数缓存数组缓存的次数
     */
    public void startStepCacheTimesReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the step cache count. The same characteristic is written by
            // startStepClearCacheTimesRequst.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW));
            requstGetCharateristicValue();
        }
    }

    /**
     * 读取后 清除步数缓存数组缓存的次数
     * @param write_value
     */
    public void startStepClearCacheTimesRequst(int write_value) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_STEPS_TIMES_RW));
            // write_value goes out as a 4-byte UINT32 on the same characteristic the cache count
            // is read from.
            byte[] sendBytes = new byte[4];
            BCDCodeUtils.setValue(write_value, "UINT32", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    public void startPersonDataWriteRequst(String birthday, int sex, int height, int weight, int armLength) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEIGHT_WEIGHT_RW));
            Log.i(TAG, "height = " + height + " weight = " + weight + " birthday = " + birthday + " sex = " + sex + " armLength = " + armLength);
            try {
                // Age is derived from the birthday string. Any exception from that calculation or
                // from the write is logged and swallowed, so an unparsable birthday sends nothing
                // and the caller is not told.
                int age = TimeUtils.getAgeByBirthday(birthday);
                requstWriteHeightWeightCharateristicValue(age,sex,height,weight,armLength);

            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * 读取身高体重等个人数据
     */
    public void requstGetHeightWeightCharateristicValue() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads back the personal-data characteristic that startPersonDataWriteRequst writes.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEIGHT_WEIGHT_RW));
            requstGetCharateristicValue();
        }
    }

    public void startTargetHeatrateReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the target heart-rate characteristic. startTargetHeatrateWriteRequst writes
            // the same UUID.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_TARGET_HEATRATE_RW));
            requstGetCharateristicValue();
        }
    }

    public void startSetSedentaryWriteRequst(int timeLen, String startTime, String endTime, int status) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Stores the sedentary characteristic, then builds the payload with the little-endian
            // duration followed by the times and status.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SEDENTARY_RW));
            startWriteSedentaryRemind(timeLen, startTime, endTime, status);
        }
    }

    public void startTargetHeatrateWriteRequst(int targetHeatrate) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_TARGET_HEATRATE_RW));
            // The target heart rate goes out as a 4-byte UINT32.
            byte[] sendBytes = new byte[4];
            BCDCodeUtils.setValue(targetHeatrate, "UINT32", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    /**
     * 获取当前的心率
     */
    public void startGetHeatrateReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the current heart-rate characteristic once. Each new value needs another call.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEATRATE_READ));
            requstGetCharateristicValue();
        }
    }

    /**
     * 获取心率缓存次数
     */
    public void startGetHeatrateCacheDataTimesRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the heart-rate cache count.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEATRATE_TIMES_RW));
            requstGetCharateristicValue();
        }
    }

    /**
     * 获取睡眠缓存的次数
     */
    public void startSleepRecordTimesReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the sleep-record count. startClearSleepRecordTimesWriteRequst writes the same
            // characteristic.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW));
            requstGetCharateristicValue();
        }
    }

    /**
     * 清除睡眠缓存的次数
     */
    public void startClearSleepRecordTimesWriteRequst(int write_value) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_RECORD_TIMES_RW));
            // write_value goes out as a 4-byte UINT32 on the sleep-record count characteristic.
            byte[] sendBytes = new byte[4];
            BCDCodeUtils.setValue(write_value, "UINT32", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    /**
     * 读取当前的睡眠状态时间
     */
    public void startSleepStatusTimeReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the current sleep status and time characteristic.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_STATUS_TIME_READ));
            requstGetCharateristicValue();
        }
    }

    /**
     * 读取当前的睡眠目标
     */
    public void startSleepTargetReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the sleep target characteristic. No write of this target exists in this class.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SLEEP_TARGET_READ));
            requstGetCharateristicValue();
        }
    }

    /**
     * 获取心臟缓存次数
     */
    public void startGetHeartHealthCacheDataTimesRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the heart-health cache count.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_TIMES_RW));
            requstGetCharateristicValue();
        }
    }

    /**
     * 读取缓存数組用常規方法
     */
    public void startGetHeartHealthReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the heart-health cache array through an ordinary characteristic read, not
            // through notifications.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_CACHE_HEART_HEALTH_R));
            requstGetCharateristicValue();
        }
    }

    /**
     * 写入心臟健康操作值
     * @param write_value
     */
    public void startHeartHealthOperatedWriteRequst(int write_value) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEART_HEALTH_WRITE));
            // A single UINT8 byte holding write_value.
            byte[] sendBytes = new byte[1];
            BCDCodeUtils.setValue(write_value, "UINT8", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    /**
     * 起動Notify实时获取心臟
     */
    public void startHeartHealthNotifyRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Enables notifications on the heart-health notify characteristic, so values arrive
            // through the service's change callback.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_HEART_HEALTH_NOTIFY));
            requstCharateristicEnableNotification();
        }
    }

    /**
     * PPG/ECG写请求
     */
    public void startEcgDataWriteRequst(LeEnum type) {
        // Sends one PPG/ECG command chosen by type as a 2-byte UINT16. It resolves the write
        // characteristic on every call, so the delayed steps in the open sequences pick it up
        // again instead of relying on a stale field. A null type throws NullPointerException at
        // the switch.
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            int writeValue = 0;
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_WRITE));
            // Sets the service's ecgPpgIndicateStatus to 3 before each command, the same value
            // startEcgDataDisableNotificationRequst sets.
            mBluetoothLeService.ecgPpgIndicateStatus = 3;
            // Every constant assigns writeValue, so its initial 0 never reaches the payload for a
            // non-null type.
            switch (type) {
                case open_ppg_test:
                    writeValue = OPEN_PPG_VALUE_TEST;
                    break;
                case close_ppg_test:
                    writeValue = CLOSE_PPG_VALUE_TEST;
                    break;
                case open_ppg_512_test:
                    writeValue = OPEN_PPG512_VALUE_TEST;
                    break;
                case close_ppg_512_test:
                    writeValue = CLOSE_PPG512_VALUE_TEST;
                    break;
                case open_ecg_test:
                    writeValue = OPEN_ECG_VALUE_TEST;
                    break;
                case close_ecg_test:
                    writeValue = CLOSE_ECG_VALUE_TEST;
                    break;
                case read_ppg:
                    mBluetoothLeService.setPpgEcgReadType("read_ppg");
                    writeValue = READ_PPG_VALUE;
                    break;
                case read_ecg:
                    mBluetoothLeService.setPpgEcgReadType("read_ecg");
                    writeValue = READ_ECG_VALUE;
                    break;
                case open_bmp:
                    writeValue = OPEN_BMP_VALUE;
                    break;
            }
            // For example, read_ppg produces the UINT16 value 0x1000 (4096), and open_bmp produces
            // 6.
            byte[] sendBytes = new byte[2];
            BCDCodeUtils.setValue(writeValue, "UINT16", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    /**
     * Timeline from this call: open PPG512 (value 2) at 0 ms, open ECG (value 4) at 200 ms, read
     * PPG (0x1000) at 400 ms, with the read type set just before that read.
     */
    public void openEcgPpgDataWriteRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_WRITE));
            Log.d(TAG, "openEcgPpgDataWriteRequst----------open__ppg-------");
            byte[] sendBytes = new byte[2];
            BCDCodeUtils.setValue(OPEN_PPG512_VALUE_TEST, "UINT16", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
            final BluetoothGattCharacteristic writeCharacteristic = mOperateCharacteristic;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This inner step is posted before the ECG write below runs but fires 200 ms
                    // later, so the ECG open always precedes the PPG read.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "openEcgPpgDataWriteRequst----------read__ppg-------");
                            mBluetoothLeService.setPpgEcgReadType("read_ppg");
                            byte[] sendBytes = new byte[2];
                            BCDCodeUtils.setValue(READ_PPG_VALUE, "UINT16", 0, sendBytes);
                            // Delayed writes use the characteristic captured when the sequence
                            // was posted.
                            mBluetoothLeService.writeCharacteristicNeedCheck(writeCharacteristic, sendBytes);
                        }
                    }, 200);
                    Log.d(TAG, "openEcgPpgDataWriteRequst----------open__ecg-------");
                    byte[] sendBytes = new byte[2];
                    BCDCodeUtils.setValue(OPEN_ECG_VALUE_TEST, "UINT16", 0, sendBytes);
                    mBluetoothLeService.writeCharacteristicNeedCheck(writeCharacteristic, sendBytes);

                }
            }, 200);
        }
    }

    /**
     * Counterpart of openEcgPpgDataWriteRequst. It sends no read command and leaves indications
     * enabled.
     */
    public void closeEcgPpgDataWriteRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_WRITE));
            Log.d(TAG, "getEcgDataByBle----------close__ppg-------");
            byte[] sendBytes = new byte[2];
            BCDCodeUtils.setValue(CLOSE_PPG512_VALUE_TEST, "UINT16", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
            final BluetoothGattCharacteristic writeCharacteristic = mOperateCharacteristic;
            // Close PPG512 goes out at 0 ms and close ECG at 200 ms. The delayed write uses
            // the characteristic captured when it was posted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "getEcgDataByBle----------close__ecg-------");
                    byte[] sendBytes = new byte[2];
                    BCDCodeUtils.setValue(CLOSE_ECG_VALUE_TEST, "UINT16", 0, sendBytes);
                    mBluetoothLeService.writeCharacteristicNeedCheck(writeCharacteristic, sendBytes);
                }
            }, 200);

        }
    }

    /**
     * Clears the receive buffer, marks the session as not both-open and sets the real-ECG flags
     * before anything is sent. Indications are enabled at once and the ECG open command follows at
     * 600 ms. This method sends no read command.
     */
    public void openEcgAndGetDataByBle() {
        mBluetoothLeService.clearPpgEcgRecvBuff();
        mBluetoothLeService.setPpgEcgBothOpen(false);
        mBluetoothLeService.setRealEcgDataFlagValue(true,false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getEcgDataByBle----------open__ecg-------");
                startEcgDataWriteRequst(LeEnum.open_ecg_test);
            }
        }, ECG_PPG_DELAY);
        // Runs before the posted open command even though it appears later, because the runnable
        // waits ECG_PPG_DELAY. The indication request therefore goes out first.
        startEcgDataIndicateRequst();
    }


    public void closeEcg() {
        // Sends only the close command. Indications and the service's flags are left as they were.
        startEcgDataWriteRequst(LeEnum.close_ecg_test);
    }

    /**
     * Timeline from this call: indications enabled at 0 ms, open PPG (value 0) at 600 ms, read PPG
     * (0x1000) at 1200 ms. The read is posted only when the open step runs, which is why the
     * delays add up.
     */
    public void openPpgAndGetDataByBle() {
        mBluetoothLeService.clearPpgEcgRecvBuff();
        mBluetoothLeService.setPpgEcgBothOpen(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getEcgDataByBle----------open__ppg-------");
                startEcgDataWriteRequst(LeEnum.open_ppg_test);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getEcgDataByBle----------read__ppg-------");
                        mBluetoothLeService.setPpgEcgReadType("read_ppg");
                        startEcgDataWriteRequst(LeEnum.read_ppg);
                    }
                }, ECG_PPG_DELAY);
            }
        }, ECG_PPG_DELAY);
        Log.d(TAG, "getEcgDataByBle----------indicate__ppg-------");
        startEcgDataIndicateRequst();
    }

    public void closePpg() {
        // Sends only the close-PPG command (value 1).
        startEcgDataWriteRequst(LeEnum.close_ppg_test);
    }

    /**
     * Same timeline as openPpgAndGetDataByBle, but it opens with the PPG512 command (value 2)
     * before the read at 1200 ms.
     */
    public void openPpg512AndGetDataByBle() {
        mBluetoothLeService.clearPpgEcgRecvBuff();
        mBluetoothLeService.setPpgEcgBothOpen(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getEcgDataByBle----------open__ppg-------");
                startEcgDataWriteRequst(LeEnum.open_ppg_512_test);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getEcgDataByBle----------read__ppg-------");
                        mBluetoothLeService.setPpgEcgReadType("read_ppg");
                        startEcgDataWriteRequst(LeEnum.read_ppg);
                    }
                }, ECG_PPG_DELAY);
            }
        }, ECG_PPG_DELAY);
        Log.d(TAG, "getEcgDataByBle----------indicate__ppg-------");
        startEcgDataIndicateRequst();
    }

    public void closePpg512() {
        // Sends only the close-PPG512 command (value 3).
        startEcgDataWriteRequst(LeEnum.close_ppg_512_test);
    }

    /**
     * Marks the session as both-open. Indications are enabled immediately, and
     * openEcgPpgDataWriteRequst runs at 600 ms. Relative to this call that gives open PPG512 at
     * 600 ms, open ECG at 800 ms and read PPG at 1000 ms.
     */
    public void openEcgPpgAndGetDataByBle() {
        mBluetoothLeService.clearPpgEcgRecvBuff();
        mBluetoothLeService.setPpgEcgBothOpen(true);
        Log.d(TAG, "openEcgPpgDataAndGetDataByBle----------OPEN-------");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               openEcgPpgDataWriteRequst();
            }
        }, ECG_PPG_DELAY);
        Log.d(TAG, "openEcgPpgDataAndGetDataByBle----------indicate__ecg-------");
        startEcgDataIndicateRequst();
    }

    /**
     * 开启PPG/ECG Indicate通知
     */
    public void startEcgDataIndicateRequst() {
        // Overwrites mOperateCharacteristic with the indicate characteristic. The pending delayed
        // steps are unaffected because they either resolve the write characteristic again or use
        // one captured earlier.
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_INDICATE));
            requstCharateristicEnableNotification();
        }
    }

    public void startEcgDataDisableNotificationRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // The status is set before the characteristic is looked up, so it changes even when
            // the indicate characteristic turns out to be missing.
            mBluetoothLeService.ecgPpgIndicateStatus = 3;
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_INDICATE));
            requstCharateristicDisableNotification();
        }
    }

    /**
     * PPG/ECG 读PPG/ECG返回的数据
     */
    public void startEcgDataReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the ECG/PPG read characteristic once, separately from the indication stream.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_ECG_PPG_READ));
            requstGetCharateristicValue();
        }
    }

    /**
     * Mirrors the ECG open path for the BMP command. Indications are enabled at 0 ms, open BMP
     * (value 6) is sent at 600 ms, and read ECG (0x1001) at 1200 ms, with the read type set to
     * "read_ecg" just before.
     */
    public void openBMPAndGetDataByBleForRealTimeTest() {
        mBluetoothLeService.clearPpgEcgRecvBuff();
        mBluetoothLeService.setPpgEcgBothOpen(false);
        mBluetoothLeService.setRealEcgDataFlagValue(true,false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getEcgDataByBle----------open__bmp-------");
                startEcgDataWriteRequst(LeEnum.open_bmp);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getEcgDataByBle----------read__ecg-------");
                        mBluetoothLeService.setPpgEcgReadType("read_ecg");
                        startEcgDataWriteRequst(LeEnum.read_ecg);
                    }
                }, ECG_PPG_DELAY);
            }
        }, ECG_PPG_DELAY);
        startEcgDataIndicateRequst();
    }

    ////////////////////////////////////////
    ///////////////// 血压区 ////////////////
    ////////////////////////////////////////
    public void startBloodPressureRWRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the blood-pressure characteristic.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_RW));
            requstGetCharateristicValue();
        }
    }

    public void startBloodPressureWriteReadRequst(int diastolic, int systolic) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Writes the 8-byte diastolic/systolic correction payload to the correction
            // characteristic, not to the characteristic read by startBloodPressureRWRequst.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SET_BLOOD_CORRECTION_VALUE_RW));
            requstWriteBloodCharateristicValue(diastolic, systolic);
        }
    }

    public void startBloodPressureTimesRWRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_SPROT_HEALTH);
        if (mOperateGattService != null) {
            // Reads the blood-pressure cache count.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BLOOD_PRESSURE_CACHE_TIMES_RW));
            requstGetCharateristicValue();
        }
    }

    ////////////////////////////////////////
    //////////////// 消息推送区 ///////////////
    ////////////////////////////////////////
    public void startMissedCallWriteRequst(int times, String nameStr) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_MSG_NOTI);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MISSED_CALL_WRITE));
            requstGetCharateristicValue();
        }
    }

    public void startMsgNotifyWriteRequst(int noti_id) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_MSG_NOTI);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MSG_NOTI_WIRTE));
            // noti_id goes out as a 4-byte UINT32 on the message-notification write
            // characteristic.
            byte[] sendBytes = new byte[4];
            BCDCodeUtils.setValue(noti_id, "UINT32", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    ////////////////////////////////////////
    ////////// 设备信息、电池及固件升级 //////////
    ////////////////////////////////////////
    public void startGetManufacturerReadRequst() {
        // The device information reads below share one service. Each result arrives through the
        // service's read callback and only if the characteristic allows reads.
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_MADE);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MANUFACTURER_READ));
            requstGetCharateristicValue();
        }
    }

    public void startGetModeReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_MADE);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_MODE_READ));
            requstGetCharateristicValue();
        }
    }

    public void startGetSerialNumberReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_MADE);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SERIAL_NUMBER_READ));
            requstGetCharateristicValue();
        }
    }

    public void startGetSWVersionReadRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_MADE);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_SW_VERSION_READ));
            requstGetCharateristicValue();
        }
    }


    /**
     * Before reading, it disables any battery notification that startSetBatteryNotify enabled
     * (passing false as the second argument) and forgets that characteristic. After a read
     * request, no battery notification stays enabled from this class. This only happens when the
     * characteristic allows reads.
     */
    public void startGetBatteryRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_BATTERY);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BATTERY_READ));
            if (mOperateCharacteristic != null) {
                int charaProp = mOperateCharacteristic.getProperties();
                Log.d(TAG, "requstGetBatteryValue------------charaProp = " + charaProp);
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    if ( mBatteryNotifyCharacteristic != null) {
                        mBluetoothLeService.setNotificationEnableNeedCheck(mBatteryNotifyCharacteristic,false);
                        mBatteryNotifyCharacteristic = null;
                    }
                    mBluetoothLeService.readCharacteristicNeedCheck(mOperateCharacteristic);
                }
            }
        }
    }

    /**
     * Enables battery notifications only when the PROPERTY_NOTIFY bit is set, and remembers the
     * characteristic so a later startGetBatteryRequst can turn them off. Calling it again simply
     * re-enables and replaces the stored reference.
     */
    public void startSetBatteryNotify() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_BATTERY);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_BATTERY_READ));
            if (mOperateCharacteristic != null) {
                int charaProp = mOperateCharacteristic.getProperties();
                Log.d(TAG, "requstGetBatteryValue------------charaProp = " + charaProp);
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    Log.d(TAG, "requstGetBatteryValue----(charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) ");
                    mBatteryNotifyCharacteristic = mOperateCharacteristic;
                    mBluetoothLeService.setNotificationEnableNeedCheck(mOperateCharacteristic,true);
                }
            }
        }
    }

    public void startSetFOTAStatusRequst(int value) {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_FOTA);
        if (mOperateGattService != null) {
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_FOTA_WRITE));
            // A missing FOTA write characteristic ends the call here, instead of passing null on
            // to the service.
            if (mOperateCharacteristic == null) {
                return;
            }
            // A cached value longer than 4 bytes is dropped with setValue(null) before the 4-byte
            // UINT32 status value is written.
            if (mOperateCharacteristic.getValue() != null && mOperateCharacteristic.getValue().length > 4) {
                mOperateCharacteristic.setValue((byte[]) null);
            }

            byte[] sendBytes = new byte[4];
            BCDCodeUtils.setValue(value, "UINT32", 0, sendBytes);
            mBluetoothLeService.writeCharacteristicNeedCheck(mOperateCharacteristic, sendBytes);
        }
    }

    public void startFotaDataNotifyRequst() {
        mOperateGattService = getBluetoothLeServiceId(SampleGattAttributes.SERVICE_UUID_FOTA);
        if (mOperateGattService != null) {
            // Enables notifications on the FOTA read/notify characteristic through the shared
            // helper, which skips the call when that characteristic is missing.
            mOperateCharacteristic = mOperateGattService.getCharacteristic(UUID.fromString(SampleGattAttributes.CHTCS_UUID_FOTA_READ_NOTIFY));
            requstCharateristicEnableNotification();
        }
    }
}
