/*
 * Carries out the presentation SDK's action requests by turning each into an Android intent, a
 * system-service call, a preference write or a usage record, all through the Context given at
 * construction. Activities are started with FLAG_ACTIVITY_NEW_TASK because that context need not
 * be an activity. Several methods catch ActivityNotFoundException and report it through a boolean
 * or int result instead of throwing. launchApp reuses openUrl as one of its fallbacks, and
 * saveTypeUsage feeds bbase.usage().
 */
package com.daltedex.business.func.noah.presentation;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.sdk.utils.ActionDriverHelper;
import com.daltedex.presentation.service.PresentationSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDriver implements IActionDriver {

	/**
	 * Used for every system service, resource, preference write and startActivity call made by
	 * this class.
	 */
	private Context mContext;

	public ActionDriver(Context context) {
		mContext = context;
	}
	/** Downloads the file with the platform's download manager, into the app's files. */
	@Override
	public void download(int where, String url, String callback, String extra,
			boolean fromAction) {
		DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		String name = Uri.parse(url).getLastPathSegment();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
				.setDestinationInExternalFilesDir(mContext, null, name)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// enqueue only queues the request, so this method returns before the download finishes,
		// and the returned id is not kept.
		manager.enqueue(request);
		bbase.loge("download->" + url);
	}

	@Override
	public boolean openUrl(String url, String webTitle,
			boolean isAutoTokenEnabled) {
		// Stays false when no activity matches, so callers get false rather than an exception.
		boolean success = false;

		Intent intent = new Intent(mContext, PresentationWebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PresentationClient.EXTRA_URL", url);
		intent.putExtra("PresentationClient.EXTRA_STRING_TITLE", webTitle);
		// setPackage limits the intent to this app, so only its own PresentationWebViewActivity
		// can receive it.
		intent.setPackage(mContext.getPackageName());
		try {
			mContext.startActivity(intent);
			success = true;
		} catch (ActivityNotFoundException err) {
		}
		
		return success;
	}
	@Override
	public void autoInstall(String filename) {
		ActionDriverHelper.installApk(mContext, filename);
		// The manager is told the install started only after the helper has been handed the file.
		PresentationManager.installStarted(filename);
	}
	@Override
	public void close(String toastId) {
		// The same toast id both cancels the notification and tells the manager that this toast
		// closed.
		PresentationClient.getInstance(mContext).cancelNotification(toastId);
		PresentationManager.closed(toastId);
	}
	@Override
	public void showActionConfirmDialog(String toastId, String confirmText) {
		Intent intent = new Intent(mContext, ActionConfirmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PresentationSystem.EXTRA_TOAST_ID, toastId);
		intent.putExtra("PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT", confirmText);
		intent.setPackage(mContext.getPackageName());
		// Unlike openUrl, this start is not wrapped in a catch, so a missing activity throws to
		// the caller.
		mContext.startActivity(intent);
	}
	@Override
	public void contentUpdated() {
	}
	@Override
	public String getNonWifiMessage() {
		// Both messages come from app resources, so they follow the device's locale.
		return mContext.getResources().getString(R.string.presentation_download_non_wifi_reminder_msg);
	}
	@Override
	public String getDownloadConfirmMessage() {
		return mContext.getResources().getString(R.string.presentation_download_confirm_msg);
	}
	@Override
	public void search(String query) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no app to handle web search, the failure is only logged and nothing is returned to
		// the caller.
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException err) {
			bbase.loge("search->no app for " + query);
		}
	}

	@Override
	public boolean changeBoolSetting(String key, boolean value, boolean isDefault) {
		// Each change*Setting method writes the value straight under the caller's key and returns
		// true whatever happens.
		SharePreUtils settings = SharePreUtils.getInstance(mContext);
		settings.putBoolean(key, value);
		bbase.loge("changeBoolSetting->" + key + "<>" + value);
		return true;	
	}

	@Override
	public boolean changeIntSetting(String key, int value, boolean isDefault) {
		SharePreUtils settings = SharePreUtils.getInstance(mContext);
		settings.putInt(key, value);
		bbase.loge("changeIntSetting->" + key + "<>" + value);
		return true;	
	}

	@Override
	public boolean changeLongSetting(String key, long value, boolean isDefault) {
		SharePreUtils settings = SharePreUtils.getInstance(mContext);
		settings.putLong(key, value);
		bbase.loge("changeLongSetting->" + key + "<>" + value);
		return true;	
	}

	@Override
	public boolean changeStringSetting(String key, String value, boolean isDefault) {
		SharePreUtils settings = SharePreUtils.getInstance(mContext);
		settings.putString(key, value);
		bbase.loge("changeStringSetting->" + key + "<>" + value);
		return true;	
	}
	@Override
	public void saveTypeUsage(String type, String path, String kvmap) {
		// Values keep their JSON types, e.g. {"a":1,"b":"x"} becomes a=1 (Integer) and b="x";
		// malformed JSON leaves the map empty, yet the record is still made.
		Map<String, Object> map = new HashMap<String, Object>();  
        try {  
			JSONObject jsonObject = new JSONObject(kvmap);
			Iterator<?> it = jsonObject.keys();
			while(it != null && it.hasNext()) {
			    String key = String.valueOf(it.next());
			    map.put(key, jsonObject.get(key));
			}
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        bbase.loge("saveTypeUsage->" + path);
        bbase.usage().recordByType(type, path, map);
	}
	@Override
	public int launchApp(String app, String action, String category, String extra,
			String fallbackUrl, boolean disableFallbackForPackage) {
		// Result codes: 0 nothing opened, 1 app launched, 2 fallback opened in this app's web
		// view, 3 fallback opened by any app handling ACTION_VIEW.
		int ret = 0;
		boolean success = ActionDriverHelper.launchApp(mContext, app, action, category, extra);
		if (success) {
			ret = 1;
		} else {
			// When this flag is true the fallback URL opens in this app's own web view; otherwise
			// it goes to whatever app handles the URL.
			if (disableFallbackForPackage) {
				boolean fallBackSuccess = openUrl(fallbackUrl, null, false);
				if (fallBackSuccess) {
					ret = 2;
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(fallbackUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(intent);
					ret = 3;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean sendBroadcast(String app, String action, String category,
			String extra) {
		// The helper builds and sends the broadcast; its boolean result is passed back unchanged.
		return ActionDriverHelper.sendBroadcast(mContext, app, action, category, extra);
	}

	/**
	 * An app can't remove another one by itself: the platform is asked to uninstall it, and the
	 * user confirms there.
	 */
	@Override
	public boolean handleUninstallApp(String processModule, String packageName, String extra) {
		// The data URI has the form "package:com.example.app", which identifies the app to remove.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException err) {
			return false;
		}
	}
}
