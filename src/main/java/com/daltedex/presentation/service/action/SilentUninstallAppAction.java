/*
 * Turns an XML element into a request to uninstall a package through a named processing module. It
 * also reads token and acknowledgment flags and typed extras from child tags, collected into a
 * JSON array string as in SendBroadcastAction. On click the presentation system's action driver
 * handles the uninstall. A handled request is reported as action type 17 with result FINISH.
 * meetAction matches later type-17 reports by package name alone.
 */
package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.toast.PresentToast;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SilentUninstallAppAction extends PresentAction {
	private final static String tag = "SilentUninstallAppAction";
	private String mPackageName;
	public String extra;
	private boolean mRequestToken = false;
	private String mProcessModuleId;

	public SilentUninstallAppAction(XmlPullParser parser) throws XmlPullParserException, IOException {
		super(parser);
		mProcessModuleId = parser.getAttributeValue(null, "processMoudle");

		// Only the exact strings true or false set the flag; any other value, including TRUE,
		// leaves it false.
		String sValue = parser.getAttributeValue(null, "requestToken");
		if (sValue != null && (sValue.equals("false") || sValue.equals("true"))){
			mRequestToken = Boolean.parseBoolean(sValue);
		} else {
			mRequestToken = false;
		}

		// cleanAcknowledge accepts only uninstallProcessed, case-insensitively, which maps to 17;
		// any other value throws, and a missing attribute gives 0.
		sValue = parser.getAttributeValue(null, "cleanAcknowledge");
		if (sValue != null){
			if (sValue.equalsIgnoreCase("uninstallProcessed")){
				cleanAcknowledge = 17;
			} else {
				throw new IllegalArgumentException("cleanAcknowledge");
			}
		} else {
			cleanAcknowledge = 0;
		}

		sValue = parser.getAttributeValue(null, "packageName");
		// A missing packageName becomes an empty string, which makes onClick do nothing.
		if (sValue == null) {
			mPackageName = "";
		} else {
			mPackageName = sValue;
		}

		// Collect typed child tags into a JSON array of key/type/value entries.
		parser.nextTag();
		JSONArray array = new JSONArray();
		// Each child becomes a key/type/value entry. A bool that is not exactly true or false, or
		// a long or integer that fails to parse, is skipped. An integer tag is stored as type int.
		while (extraTypesMatched(parser.getName())) {
			JSONObject obj = new JSONObject();
			String tagName = parser.getName();
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG && tagName.equals("bool")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				if (svalue.equals("false") || svalue.equals("true")){
					Boolean boolValue = Boolean.parseBoolean(svalue);
					try {
						obj.put("key", key);
						obj.put("type", "bool");
						obj.put("value", boolValue);
						array.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (eventType == XmlPullParser.START_TAG && tagName.equals("long")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				try {
					long longValue = Long.parseLong(svalue);
					try {
						obj.put("key", key);
						obj.put("type", "long");
						obj.put("value", longValue);
						array.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}catch(NumberFormatException e){

				}
			}
			else if (eventType == XmlPullParser.START_TAG && tagName.equals("integer")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				try {
					int intValue = Integer.parseInt(svalue);
					try {
						obj.put("key", key);
						obj.put("type", "int");
						obj.put("value", intValue);
						array.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch(NumberFormatException e){

				}
			}else if (eventType == XmlPullParser.START_TAG && tagName.equals("string")) {
				String key = parser.getAttributeValue(null, "name");
				String svalue = PresentConfigParser.readText(parser);
				try {
					obj.put("key", key);
					obj.put("type", "string");
					obj.put("value", svalue);
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			parser.nextTag();
		}
		// Always a JSON array string, "[]" when no child tag was usable.
		extra = array.toString();
	}

	/**
	 * Accepts the four child tag names handled in the constructor; any other name ends the extras
	 * loop.
	 */
	private boolean extraTypesMatched(String tagName) {

		if (tagName.equals("bool") || tagName.equals("integer")
				|| tagName.equals("long") || tagName.equals("string")) {
			return true;
		}

		return false;
	}

	@Override
	public void dumpSpecial() {
		StringBuffer sb = new StringBuffer();
		sb.append("processMoudle: ");
		sb.append(mProcessModuleId);
		sb.append("\n");

		sb.append("pkgName: ");
		sb.append(mPackageName);
		sb.append("\n");

		sb.append("extra: ");
		sb.append(extra);
		sb.append("\n");
		// The text is built on every call but logged only when DUMPINFO is set.
		if (PresentationSystem.DUMPINFO){
			Log.i(tag, sb.toString());
		}
	}

	@Override
	public void onClick(PresentToast pt, boolean afterConfirm) {
		// Requires a driver, a module id and a package name. Without any of them the click does
		// nothing, not even closing the toast. afterConfirm is not consulted.
		if (PresentationSystem.getInstance().getActionDriver() != null && !TextUtils.isEmpty(mProcessModuleId) && !TextUtils.isEmpty(mPackageName)) {
			boolean handled = false;
			try {
				handled = PresentationSystem.getInstance().getActionDriver().handleUninstallApp(mProcessModuleId, mPackageName, extra);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// handled stays false if the driver call threw, so no FINISH report is made.
			if (handled){
				PresentationSystem.getInstance().actionPerformed(17, "FINISH", mPackageName);
			}

			// The toast is closed with clean type 9 whether or not the uninstall was handled.
			if (pt.clickClean) {
				PresentationSystem.getInstance().setCleanType(9);

				try {
					PresentationSystem.getInstance().getActionDriver().close(pt.getId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean meetAction(int actionType, String[] args) {
		// Only the first argument is compared. Example: a type-17 report with args {"p"} matches
		// an action whose package name is "p".
		return actionType == 17 && TextUtils.equals(args[0], mPackageName);
	}
}
