/*
 * Fetches remote JSON for registered data sets on one background thread and hands valid results to
 * AraratDatabase. The public register, run and unregister calls only post messages, so table
 * changes and network work run one at a time on the HandlerThread's looper. A run checks each data
 * set's enable flag, interval and network type, POSTs its request body and verifies the response
 * header. It gathers the body entries for that data name and stores the result as a new version
 * when it passes the checks and differs from the newest stored one. Failures push the next allowed
 * run out by an exponential backoff, written as Setting's last-update time.
 */
package com.daltedex.noah.ararat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataChannel {
	
	private static final String TAG = "Ararat/DataChannel";
	
	private static DataChannel sInstance;
	
	/**
	 * Message codes read by WorkingHandler.handleMessage; each public method below posts one of
	 * them.
	 */
	private final int WHAT_REGISTER = 1;
	
	private final int WHAT_RUN = 2;
	
	private final int WHAT_UNREGISTER = 3;
	
	private final int WHAT_DATA_RUN = 4;
	
	private AbsAraratAssist mAssist;
	
	private HandlerThread mThread;
	
	private WorkingHandler mWorkingHandler;
	
	/**
	 * Replaced wholesale on each change rather than edited in place, so an iteration in progress
	 * keeps reading its own snapshot.
	 */
	private Hashtable<String, AraratData> mRegisterTable;
	
	private static AbsAraratAssist sAssist;
	
	/**
	 * Consecutive failure count driving the backoff; one counter is shared by all registered data
	 * sets, so a failure of one lengthens the next retry delay of whichever fails next.
	 */
	private int failedResponseTimes = 0;
	
	
	private DataChannel(AbsAraratAssist assist) {
		mAssist = assist;
		mThread = new HandlerThread("ararat");
		mThread.start();
		mWorkingHandler = new WorkingHandler(mThread.getLooper());
		mRegisterTable = new Hashtable<String, AraratData>();
	}
	
	
	/**
	 * Only the first call builds the instance and its thread; later calls replace sAssist, which
	 * the handler's debug checks read, but keep the first mAssist.
	 */
	public static void initialize (AbsAraratAssist assist) {
		sAssist = assist;
		if (sInstance == null) {
			synchronized(DataChannel.class) {
				sInstance = new DataChannel(sAssist);
				sInstance.prepare();
			}
		}
	}
	
	
	public static DataChannel getInstance () {
		return sInstance;
	}
	
	
	/**
	 * The update configuration data set is queued first, ahead of any caller's registrations.
	 */
	private void prepare () {
		register(new UpdateConfData());
	}
	
	
	public AbsAraratAssist getAssist () {
		return mAssist;
	}
	
	
	public void register (AraratData araratData) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_REGISTER, araratData);
		mWorkingHandler.sendMessage(msg);
	}
	
	
	public void runDataChannel () {
		Message msg = mWorkingHandler.obtainMessage(WHAT_RUN);
		mWorkingHandler.sendMessage(msg);
	}
	
	
	/**
	 * Posts a forced run of one data set, which skips canUpdate; the overload above runs every
	 * registered set subject to it.
	 */
	public void runDataChannel (AraratData araratData) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_DATA_RUN, araratData);
		mWorkingHandler.sendMessage(msg);
	}
	
	
	public void unregister (String dataName) {
		Message msg = mWorkingHandler.obtainMessage(WHAT_UNREGISTER, dataName);
		mWorkingHandler.sendMessage(msg);
	}
	
	
	
	class WorkingHandler extends Handler {
		
		// in seconds
		private static final long DEFAULT_INTERVAL = 3600L;
		
		private static final String DATANAME = "data_name";
		
		private static final String CONTENT = "content";
		
		private static final String CONFIG = "config";
		
		private static final String UPDATE_INTERVAL = "update_interval";
		
		private static final String CONNECTION = "connection";
		
		private static final String HEADER = "header";
		
		private static final String AUTH_TOKEN = "auth_token";
		
		private static final String REQ_TIME = "reqtime";
		
		private static final String RES_TIME = "restime";
		
		private static final String BODY = "body";
		
		private static final String ANY = "Any";
		
		private static final String WIFI = "Wifi";
		
		private static final String ENABLE = "enable";
		
		private final String TEMP_FILE_PREFIX_NAME = "Noah_";


		WorkingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
				// These calls resolve to the handler's own private methods of the same names,
				// which do the work, not to the outer methods that post messages. The catch keeps
				// one bad message from stopping the looper thread.
				if (what == WHAT_REGISTER) {
					AraratData data = (AraratData) msg.obj;
					register(data);
				} else if (what == WHAT_RUN) {
					runDataChannel();
				} else if (what == WHAT_UNREGISTER) {
					String dataname = (String) msg.obj;
					unregister(dataname);
				} else if (what == WHAT_DATA_RUN) {
					AraratData data = (AraratData) msg.obj;
					runDataChannel(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		private void register(AraratData araratData) {
			// Null data and empty names are ignored; a second registration under the same name
			// replaces the first.
			if (araratData == null || TextUtils.isEmpty(araratData.dataname)) {
				return;
			}
			
			// copy on write, so running iterations keep their own table
			Hashtable<String, AraratData> hashtable = (Hashtable<String, AraratData>) mRegisterTable.clone();
			hashtable.put(araratData.dataname, araratData);
			mRegisterTable = hashtable;
			
			AraratDatabase.getInstance().initData(araratData);
		}

		
		private void unregister(String dataname) {
			if (!TextUtils.isEmpty(dataname)) {
				Hashtable<String, AraratData> hashtable = (Hashtable<String, AraratData>) mRegisterTable.clone();
				hashtable.remove(dataname);
				mRegisterTable = hashtable;
			}
		}
		
		
		private void runDataChannel () {
			Iterator<AraratData> iterator = mRegisterTable.values().iterator();
			while (iterator.hasNext()) {
				// Each data set has its own try, so one failure does not skip the rest.
				try {
					AraratData araratData = iterator.next();
					processData(araratData, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
		private void runDataChannel (AraratData data) {
			try {
				processData(data, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		private boolean canUpdate (AraratData araratData) {
			boolean result = false;
			// UPDATE_INTERVAL is in seconds. Example: interval 600 and a last update 100 s ago
			// give a delta of 100000 ms, below 600000, so no update. Because of Math.abs, a
			// last-update time set ahead of now also blocks until it is an interval away. With
			// Wifi required, the result follows the current Wi-Fi state.
			Map<String, Object> conf = (Map<String, Object>) araratData.conf.getConf().get(CONFIG);
			boolean enable = ((int) conf.get(ENABLE)) > 0;
			if (!enable) {
				result = false;
			} else {
				long interval = DEFAULT_INTERVAL;
				if (conf.containsKey(UPDATE_INTERVAL)) {
					interval = (int) conf.get(UPDATE_INTERVAL);
				}
				long last = Setting.getInst().getLastUpdate(araratData.dataname);
				long current = System.currentTimeMillis();
				long delta = current - last;
				if (sAssist.enableDebug()) {
					Log.d(TAG, "last update: " + last + ", current: " + current + ", delta: " + delta);
				}
				if (Math.abs(delta) < (interval * 1000)) {
					result = false;
				} else if (conf.containsKey(CONNECTION) && ((String) conf.get(CONNECTION)).equals(WIFI)) {
					result = NetworkUtil.getNetworkStatus().wifiConnected;
				} else {
					result = true;
				}
			}
			return result;
		}
		
		
		// exponential backoff in seconds, capped at the configured update interval
		private void updateNextRequestTime (AraratData araratData) {
			failedResponseTimes++;
			// Example: failures 1, 2 and 3 give 16, 32 and 64 seconds; the ninth gives 4096, above
			// the default 3600, so the counter resets and the delay becomes 3600.
			int delay = (int) Math.pow(2, failedResponseTimes) * 8;

			long updateInterval = DEFAULT_INTERVAL;
			Map<String, Object> conf = (Map<String, Object>) araratData.conf.getConf().get(CONFIG);
			if (conf.containsKey(UPDATE_INTERVAL)) {
				updateInterval = (int) conf.get(UPDATE_INTERVAL);
			}

			if (delay > updateInterval) {
				failedResponseTimes = 0;
				delay = (int) updateInterval;
			}

			// Example: a delay of 16 with interval 3600 stores now minus 3584 s, and canUpdate
			// passes 16 s later.
			Log.d(TAG, "retry in " + delay + " seconds");
			// Stores the last-update time one update interval before now + delay, so canUpdate
			// passes again delay seconds from now.
			Setting.getInst().setLastUpdate(araratData.dataname, System.currentTimeMillis() + (delay - updateInterval) * 1000);
		}
		
		
		private void processData (AraratData araratData, boolean force) {
			// Returns without calling matchPushData when there is no request, when canUpdate
			// refuses (after onNoUpdate), or when the block is invalid.
			if (araratData.request == null) {
				return;
			}

			if (!force) {
				if (!canUpdate(araratData)) {
					araratData.onNoUpdate();
					return;
				}
			} else {
				// A forced run skips canUpdate and zeroes the stored time. Until a check passes, a
				// later regular run waits for the backoff of the last failure.
				Setting.getInst().setLastUpdate(araratData.dataname, 0L);
			}
			DataRequest.RequestBlock block = araratData.request.getRequestBlock();
			String urlString = block.url;
			String requestJson = block.body;
			long reqTime = block.time;
			
			// Cleared first so that appendResult below builds only from this response.
			araratData.result.clearResult();
			
			if (!block.isValid) {
				if (sAssist.enableDebug()) {
					Log.d(TAG, "block invalid");
					Log.d(TAG, "url: " + urlString);
					Log.d(TAG, "request: " + requestJson);
				}
				araratData.onUpdateFailed();
				updateNextRequestTime(araratData);
				return;
			}
			
			HttpURLConnection connection = null;
			
			try {
				if (sAssist.enableDebug()) {
					Log.i(TAG, "url: " + urlString);
					Log.i(TAG, "request: " + requestJson);
				}
				
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				// Read timeout 10 s, connect timeout 15 s; a timeout surfaces as an exception and
				// takes the failure path in the catch.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.connect();
				
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(requestJson.getBytes("utf-8"));
				outputStream.flush();
				
				int retCode = connection.getResponseCode();
				if (sAssist.enableDebug()) {
					Log.i(TAG, "retCode: " + retCode);
				}
				// Any status other than 200 counts as a failure; the finally block still
				// disconnects and calls matchPushData.
				if (retCode != HttpURLConnection.HTTP_OK) {
					araratData.onUpdateFailed();
					updateNextRequestTime(araratData);
					return;
				}
				
				InputStream inputStream = connection.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int length = 0;
				byte[] buffer = new byte[4096];
				while ((length = inputStream.read(buffer)) > 0) {
					byteArrayOutputStream.write(buffer, 0, length);
				}
				byteArrayOutputStream.flush();
				String responseJson = byteArrayOutputStream.toString("utf-8");
				if (sAssist.enableDebug()) {
					Log.i(TAG, "response: " + responseJson);
				}
				
				JSONObject parentJson = new JSONObject(responseJson);
				JSONObject headerJson = parentJson.getJSONObject(HEADER);
				if (!checkInnerHeader(headerJson, reqTime)) {
					araratData.onUpdateFailed();
					updateNextRequestTime(araratData);
					return;
				}
				JSONArray bodyJsonArray = parentJson.getJSONArray(BODY);
				// A response may hold entries for several data names; only entries naming this
				// data set and carrying content are appended, in array order.
				for (int i = 0; i < bodyJsonArray.length(); i++) {
					JSONObject contentJson = bodyJsonArray.getJSONObject(i);
					if (contentJson.has(DATANAME) && contentJson.has(CONTENT)) {
						String dataname = contentJson.getString(DATANAME);
						if (araratData.dataname.equals(dataname)) {
							String content = contentJson.getString(CONTENT);
							if (sAssist.enableDebug()) {
								Log.d(TAG, "append: " + content);
							}
							araratData.result.appendResult(content);
						}
					}
				}
				
				// Written before the checks, so the file holds the latest response even when it is
				// rejected.
				saveTempDataFile(araratData.result.getCurrentResult(), araratData.dataname);
				
				if (araratData.result.checkFormat() && araratData.result.checkData()) {
					Log.i(TAG, "check pass");
					
					// An unchanged response adds no row and reports onNoUpdate; both outcomes
					// count as success, resetting the last-update time and the failure counter.
					String lastData = AraratDatabase.getInstance().getVersionValue(araratData.dataname);
					if (lastData == null || !lastData.equals(araratData.result.getCurrentResult())) {
						AraratDatabase.getInstance().setVersionValue(araratData.dataname, araratData.result.getCurrentResult());
						araratData.versionManager.clearBackup();
						araratData.onUpdate();
					} else {
						araratData.onNoUpdate();
					}
					Setting.getInst().setLastUpdate(araratData.dataname, System.currentTimeMillis());
					failedResponseTimes = 0;
				} else {
					Log.i(TAG, "check failed");
					araratData.onUpdateFailed();
					updateNextRequestTime(araratData);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				araratData.onUpdateFailed();
				updateNextRequestTime(araratData);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				// Runs after every attempt that reached the try block, whether it succeeded,
				// returned early or threw.
				araratData.matchPushData();
			}
		}
		
		// passes only when both the auth token and the request time are present and match
		private boolean checkInnerHeader (JSONObject header, long rawReqtime) {
			// checkResult only feeds checkTime; the returned checkTime stays false when either
			// field is absent, the token differs, or a JSON read throws.
			boolean checkResult = true;
			boolean checkTime = false;

			try {
				String rawToken = getAssist().getToken();
				if (header.has(AUTH_TOKEN)) {
					checkResult &= rawToken != null && rawToken.equals(header.getString(AUTH_TOKEN));
					if (header.has(REQ_TIME)) {
						checkResult &= rawReqtime == header.getLong(REQ_TIME);
						checkTime = checkResult;
					} else {
						checkTime = false;
						if (sAssist.enableDebug()) {
							Log.d(TAG, "time doesn't match raw token: " + rawReqtime + ", ret token: " + header.getLong(REQ_TIME));
						}
					}
				} else {
					if (sAssist.enableDebug()) {
						Log.d(TAG, "token doesn't match raw token");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return checkTime;
		}
		
		
		/**
		 * Overwrites the private file named by the prefix and data name with a US-locale timestamp
		 * line followed by the content; errors are logged only in debug mode.
		 */
		private void saveTempDataFile(String araratData, String dataName) {
			FileOutputStream fos = null;
			
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				String time = format.format(System.currentTimeMillis());
				String content = time + "\n" + araratData;
				fos = getAssist().getContext().openFileOutput(TEMP_FILE_PREFIX_NAME + dataName, Context.MODE_PRIVATE);
				byte[] contentInByte = content.getBytes();
				fos.write(contentInByte);
			} catch (FileNotFoundException e) {	
				if (sAssist.enableDebug()) {
					Log.d("noah_dev", "File not found.");
				}
			} catch (IOException e) {
				if (sAssist.enableDebug()) {
					Log.d("noah_dev", "File write error.");
				}
			} catch (Exception e) {
				if (sAssist.enableDebug()) {
					Log.d("noah_dev", "Other thing error.");
				}
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					if (sAssist.enableDebug()) {
						Log.d("noah_dev", "Stream close error.");
					}
				}
			}
		}
		
	}

}
