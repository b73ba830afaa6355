/*
 * Keeps a local SQLite "device" table in step with a remote user-device endpoint, with rows
 * matched on the pair of device_address and user_id. Downloads fetch the server list with a GET
 * and insert or update rows newer than a given time. Binding inserts a local row and POSTs it,
 * then writes the server-assigned device_id back into the row, while a changed software version is
 * sent with a PUT and stored locally only after the server replies "0". Unbinding deletes the
 * local row first and then sends a DELETE carrying the stored device_id. Every network call is
 * skipped with a toast when no network is available, and replies arrive through Volley listener
 * callbacks.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.fenvofen.R;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDeviceDAO {
	/**
	 * Lazily created shared instance; volatile so the double-checked locking in getInstance hands
	 * other threads a fully constructed object.
	 */
	private static volatile UserDeviceDAO instance;
	/**
	 * Context given to the instance's constructor; it serves SQLite access, string resources,
	 * shared preferences, network checks and toasts.
	 */
	private Context context;
	/**
	 * Holds the last device_id returned by a successful bind POST; starts empty rather than null.
	 */
	private String bt_device_id = "";

	public UserDeviceDAO(Context context) {
		this.context = context;
	}

	/**
	 * The outer check skips the lock once the instance exists, and the inner one stops two threads
	 * that both saw null from each creating one. Later calls ignore their context argument.
	 */
	public static UserDeviceDAO getInstance(Context context) {
		if (instance == null) {
			synchronized (UserDeviceDAO.class) {
				if (instance == null) {
					instance = new UserDeviceDAO(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Called after the local device table has changed, so the caller can reload what it shows.
	 */
	public interface ICallBackListener {
		public void onRefresh();
	}

	/**
	 * Fetches the user's device list and writes each entry whose datetime compares later than
	 * lastTime, typically the value from checkData. Entries with an empty datetime are skipped.
	 * The listener runs once after the whole array is processed, but not when result is not "0" or
	 * when any entry throws, because the catch only logs.
	 */
	public void getServerUserDeviceData(final String user_id, final String lastTime, final ICallBackListener iCallBackListener) {
		if (VolleyUtils.isNetworkAvailable(context)) {
			VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
				@Override
				public void onResponse(JSONObject response)
						throws JSONException {
					String result = response.getString("result");
					if (result.equals("0")) {
						try {
							int count = 0;

							JSONArray jsonArray = response.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);

								String dateTime = json.getString("datetime");
								if (!dateTime.equals("")) {
									// Cuts off fractional seconds so the stored string has the
									// plain date-time form, e.g. a value ending in ":30.123"
									// becomes one ending in ":30"; a dot at index 0 is left in
									// place.
									if (dateTime.indexOf(".") > 0) {
										dateTime = dateTime.substring(0, dateTime.indexOf("."));
									}

									// Only entries for which compare_date returns 1 are written
									// and counted.
									if (TimeUtils.compare_date(dateTime, lastTime) == 1) {

										ContentValues cv = new ContentValues();
										cv.put("user_id", user_id);
										cv.put("device_id", json.getString("id"));
										cv.put("device_imei", json.getString("imei"));
										cv.put("device_name", json.getString("name"));
										cv.put("device_address", json.getString("bt_address"));
										cv.put("device_phone", json.getString("phone"));
										cv.put("device_model", json.getString("model"));
										cv.put("device_version", json.getString("version"));
										cv.put("device_sw_version",json.getString("sw_version"));
										cv.put("device_lang", json.getString("lang"));
										cv.put("device_datetime", dateTime);
										cv.put("device_24h", json.getString("24h"));
										// 获取到饰品数据之后，更新sqlite
										Log.d("getServerUserDeviceData", "设备名称" + json.getString("name"));
										// An existing row for this address and user is updated in
										// place; otherwise a new row is inserted.
										if (isStoreDataInLocal(user_id,json.getString("bt_address"))) {
											SqliteUtils.getInstance(context)
													.update("device",cv,"device_address=? and user_id = ?",new String[]{json.getString("bt_address"),user_id});
										} else {
											SqliteUtils.getInstance(context).insert("device", cv);
										}
										count++;
									}
								}
							}
							// count includes rows that were updated as well as those inserted.
							Log.d("getServerUserDeviceData", "设备信息" + jsonArray.length() + "条记录,新增" + count + "条");
							iCallBackListener.onRefresh();
						} catch (Exception e) {
							Log.d("getServerUserDeviceData", "下载设备信息异常--" + e.getMessage());
						}
					} else {
						Log.d("getServerUserDeviceData", "下载设备信息失败--" + result.toString());
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Volley leaves networkResponse null when no HTTP reply arrived, such as on a
					// timeout, so the status code is read only when it exists.
					if (error.networkResponse != null) {
						Log.d("UserDeviceDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
					} else {
						Log.d("UserDeviceDAO", "onErrorResponse = " + error.getMessage());
					}
				}
			};
			VolleyUtils.doGet(context,context.getResources().getString(R.string.user_device_url),listener);
		}else{
			ToastUtils.show(context, R.string.netRequestError);
		}
	}

	/**
	 * Gives the newest device_datetime stored for the user, for use as lastTime in
	 * getServerUserDeviceData; with no rows the fixed start value is returned so any server entry
	 * later than it qualifies.
	 */
	public String checkData(String user_id) {
		String sql = "select count(*),max(device_datetime) from device where user_id=? ";
		Cursor cursor = SqliteUtils.getInstance(context).select(sql,new  String[]{user_id});
		// The aggregate query always yields exactly one row, so reading it after moveToFirst works
		// even for a user with no devices.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		if (count > 0) {
			return cursor.getString(1);
		}
		return "2016-01-01 00:00:00";
	}

	/**
	 * @param address 地址
	 */
	public boolean isStoreDataInLocal(String user_id, String address) {
		// 判断数据库中是否已经添加此设备对应的内容
		Cursor cursor = SqliteUtils.getInstance(context).select("select * from device where device_address=? and user_id = ?",new String[]{address,user_id});
		cursor.moveToFirst();
		// getCount gives the number of matching rows regardless of cursor position; the cursor is
		// closed before returning.
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			return  true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike isStoreDataInLocal, a local row alone is not enough: the first matching row must also
	 * carry a non-empty device_id, which comes from the server either in a bind reply or in the
	 * downloaded list.
	 */
	public boolean isExistBindedDevice(String user_id, String address) {
		// 判断数据库中是否已经添加此设备对应的内容
		Cursor cursor = SqliteUtils.getInstance(context).select("select * from device where device_address=? and user_id = ?",new String[]{address,user_id});
		cursor.moveToFirst();
		int count = cursor.getCount();
		if (count > 0) {
			String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
			if(deviceId == null || deviceId.equals("")){
				return false;
			}else{
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Hands the service the result of isExistBindedDevice as isNeedBindDevice, together with a
	 * callback that runs the bind upload with no listener.
	 */
	public void initBindDeviceCallback(BluetoothLeService service, String userId,  String deviceAddr) {
		boolean isNeedBindDevice = isExistBindedDevice(userId, deviceAddr);
		service.setBindDeviceCallback(isNeedBindDevice, new BluetoothLeService.IBindUserDeviceDataCallback() {
			@Override
			public void onSaveUserDeviceData(String userId, String deviceName, String address) {
				UserDeviceDAO.this.uploadBindUserDeviceData(userId, deviceName, address, null);
			}
		});
	}

	/**
	 * Two paths, chosen by whether this user's row for the address has a non-empty device_id. If
	 * it does, only a software version differing from the one in the deviceVersion preferences is
	 * sent, via PUT. Otherwise a full device record is built from those preferences, inserted
	 * locally when no row exists, and POSTed; the row gets its device_id once the POST succeeds.
	 * Nothing happens for a null userId, and iCallBackListener is never called.
	 */
	public void uploadBindUserDeviceData(final String userId, final String DeviceName, final String address, final ICallBackListener iCallBackListener){
		SharedPreferences devideVersionSP = context.getApplicationContext().getSharedPreferences("deviceVersion",Context.MODE_PRIVATE);
		final String newVersion = devideVersionSP.getString("device_version","");
		if(userId != null){
			Cursor cursor = SqliteUtils.getInstance(context).select("select * from device where device_address=? and user_id = ?",new String[]{address,userId});
			cursor.moveToFirst();
			if(cursor.getCount() > 0 && cursor.getString(cursor.getColumnIndex("device_id")) != null
					&& !cursor.getString(cursor.getColumnIndex("device_id")).equals("")){
				String DbVersion = cursor.getString(cursor.getColumnIndex("device_sw_version"));
				cursor.getString(cursor.getColumnIndex("device_lang"));
				// An equal version skips the network call entirely.
				if(!DbVersion.equals(newVersion)){
					ContentValues cv = new ContentValues();
					HashMap<String, String> params;
					params = new HashMap<String, String>();
					String device_id = cursor.getString(cursor.getColumnIndex("device_id"));
					params.put("sw_version", newVersion);
					params.put("id",device_id);
					cv.put("device_sw_version",newVersion);
					// params carries the server id so the PUT targets the existing record, while
					// cv holds only the column to change locally after success.
					UserDeviceDAO.this.updateUserDeviceData(userId,address,params,cv);
				}
			}else{
				ContentValues cv = new ContentValues();
				HashMap<String, String> params;
				params = new HashMap<String, String>();
				devideVersionSP.getString("device_client","");
				final String mode = devideVersionSP.getString("device_model","");
				final String imei = devideVersionSP.getString("device_imei","");
				params.put("imei", imei);
				params.put("model", mode);
				params.put("sw_version", newVersion);
				params.put("client", "DESAI");
				params.put("bt_address", address);
				params.put("name", DeviceName);
				params.put("datetime", TimeUtils.getCurrentDateTime());
				cv.put("device_imei", imei);
				cv.put("device_model", mode);
				cv.put("device_client","DESAI");
				cv.put("device_sw_version",newVersion);
				cv.put("device_address", address);
				cv.put("device_name", DeviceName);
				cv.put("user_id",userId);
				cv.put("device_datetime", TimeUtils.getCurrentDateTime());
				// A row for this address may already exist without a device_id; it is not inserted
				// again, and the successful POST later updates it in place.
				if(!isStoreDataInLocal(userId, address)){
					SqliteUtils.getInstance(context).insert("device", cv);
				}
				UserDeviceDAO.this.uploadDataToService(userId,address,params,cv);
			}
		}
	}



	/**
	 * 向服务器上传数据
	 */
	public void uploadDataToService(final String user_id, final String address, final HashMap<String, String> params, final ContentValues cv){
		if(VolleyUtils.isNetworkAvailable(context)) {
			VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					String result = response.getString("result");
					if (result.equals("0")) {
						Log.d("UserDeviceDAO", "------绑定成功-----");
						UserDeviceDAO.this.setBtDeviceId(response.getString("device_id"));
						cv.put("device_id",response.getString("device_id"));
						long result1 = 0;
						if(isStoreDataInLocal(user_id,address)){
							result1 = SqliteUtils.getInstance(context).update("device",cv,"device_address=? and user_id = ?",new String[]{address,user_id});
						}else{
							result1 = SqliteUtils.getInstance(context).insert("device", cv);
						}
						Log.d("UserDeviceDAO", "result1 = " + result1);
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error.networkResponse != null) {
						Log.d("UserDeviceDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
					}
				}
			};
			VolleyUtils.doPost(context, context.getResources().getString(R.string.user_device_url), params, listener);
		}else{
			ToastUtils.show(context, R.string.netRequestError);
		}
	}

	/**
	 * 向服务器上传数据
	 */
	public void updateUserDeviceData(final String user_id, final String address, final HashMap<String, String> params, final ContentValues cv){
		if(VolleyUtils.isNetworkAvailable(context)) {
			VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					String result = response.getString("result");
					if (result.equals("0")) {
						long result1 = SqliteUtils.getInstance(context).update("device", cv, "device_address=? and user_id = ?", new String[]{address, user_id});
						Log.d("UserDeviceDAO", "result2 = " + result1);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error.networkResponse != null) {
						Log.d("UserDeviceDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
					}
				}
			};
			VolleyUtils.doPut(context, context.getResources().getString(R.string.user_device_url), params, listener);
		}else{
			ToastUtils.show(context, R.string.netRequestError);
		}
	}


	/**
	 * Deletes the local row and notifies the listener before contacting the server, so the
	 * listener fires even when offline. With no local row, only the listener is called and no
	 * request is sent.
	 */
	public void uploadUnbindUserDevice(final String user_id, final String address, final ICallBackListener iCallBackListener){
		final HashMap<String, String> params = new HashMap<String, String>();
		Cursor cursor = SqliteUtils.getInstance(context).select("select * from device where device_address=? and user_id = ?",new String[]{address,user_id});
		// On a fresh cursor moveToNext lands on the first row, as moveToFirst would.
		cursor.moveToNext();
		final int count = cursor.getCount();
		if(count == 0){
			Log.d("uploadUnbindUserDevice","address = address此设备在数据库里不存在");
			if(iCallBackListener != null){
				iCallBackListener.onRefresh();
			}
		}else{

			// Read before the delete, since the row is the only local source of the server id; for
			// a row the server never confirmed it can be null or empty and is sent as it is.
			final String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
			// The delete runs whether or not the server request later succeeds.
			SqliteUtils.getInstance(context).delete("device", "device_address=? and user_id = ?",new String[]{address,user_id});
			if (iCallBackListener != null) {
				iCallBackListener.onRefresh();
			}
			if(VolleyUtils.isNetworkAvailable(context)) {
				params.put("id",deviceId);
				VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
					@Override
					public void onResponse(JSONObject response)
							throws JSONException {
						String result = response.getString("result");
						if (result.equals("0")) {
							Log.d("UserDeviceDAO", "------解绑成功-----");
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							Log.d("UserDeviceDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
						}
					}
				};
				VolleyUtils.doDelete(context, context.getResources().getString(R.string.user_device_url), params, listener);
			}else{
				ToastUtils.show(context, R.string.netRequestError);
			}
		}
	}


	public void setBtDeviceId(String id) {
		this.bt_device_id = id;
	}
	/**
	 * Empty until a bind POST succeeds; a null set through setBtDeviceId is only logged here and
	 * still returned.
	 */
	public String getBtDeviceId() {
		if(bt_device_id == null){
			Log.d("UserDeviceDAO","------bt_device_id == null------");
		}
		return bt_device_id;
	}
}
