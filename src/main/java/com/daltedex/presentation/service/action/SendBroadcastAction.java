/*
 * Turns an XML element into a broadcast description: target package, intent action, optional data
 * and a JSON string of typed extras read from its child tags. onClick sends it through the
 * presentation system's action driver, after an optional confirmation step. A successful send is
 * reported back as action type 15. meetAction recognizes such reports by package, intent and data.
 * meetCondition gates the action on the target package being known to the system.
 */
package com.daltedex.presentation.service.action;

import android.content.pm.PackageInfo;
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

public class SendBroadcastAction extends PresentAction {
	public String packageName;
	public String intent;
	public String data;
	public String extra;

	/**
	 * True only for the four child tag names the constructor can turn into extras; the parse loop
	 * stops at the first tag with any other name.
	 */
	private boolean extraTypesMatched(String tagName) {

		if (tagName.equals("bool") || tagName.equals("integer")
				|| tagName.equals("long") || tagName.equals("string")) {
			return true;
		}
		return false;
	}

	public SendBroadcastAction(XmlPullParser parser)
			throws IllegalArgumentException, XmlPullParserException, IOException {
		super(parser);

		packageName = parser.getAttributeValue(null, "packageName");
		// packageName must be present but may be empty, and meetAction and meetCondition both
		// treat an empty value as matching any package.
		if (packageName == null){
			throw new IllegalArgumentException("packageName");
		}

		intent = parser.getAttributeValue(null, "intent");
		if (intent == null){
			throw new IllegalArgumentException("intent");
		}

		// data is optional and may stay null; meetAction treats null and empty data as equal.
		data = parser.getAttributeValue(null, "data");

		// Collect typed child tags into a JSON array of key/type/value entries.
		parser.nextTag();
		JSONArray array = new JSONArray();
		// Each pass reads one child element and stores it as a key/type/value object. A bool whose
		// text is not exactly true or false, or a long or integer that fails to parse, is dropped
		// without error. Example: <integer name="n">7</integer> becomes
		// {"key":"n","type":"int","value":7}, so the integer tag is written as type int.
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
					} catch (NumberFormatException e) {

					}
				} else if (eventType == XmlPullParser.START_TAG && tagName.equals("integer")) {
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
					} catch (NumberFormatException e) {

					}
				} else if (eventType == XmlPullParser.START_TAG && tagName.equals("string")) {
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
				// Advances to the next start or end tag so the loop condition tests the following
				// element's name.
				parser.nextTag();
		}
		// extra is always a JSON array string, "[]" when no child tag produced an entry.
		extra = array.toString();
	}

	@Override
	public void dumpSpecial() {
		StringBuffer sb = new StringBuffer();
		sb.append("intent: ");
		sb.append(intent);
		sb.append("\n");

		sb.append("packageName: ");
		sb.append(packageName);
		sb.append("\n");

		sb.append("data: ");
		sb.append(data);
		sb.append("\n");
		// The text is built on every call but only logged when DUMPINFO is set.
		if (PresentationSystem.DUMPINFO){
			Log.i(this.getClass().getSimpleName(), sb.toString());
		}
	}

	@Override
	public boolean meetAction(int actionType, String[] args) {
		boolean matched = false;
		// Matches only type-15 reports with exactly three arguments: package, intent action, data.
		// Example: args {"p", "A", ""} match an action with packageName "" or "p", intent "A" and
		// data null, because empty and null data count as equal.
		if (actionType == 15 && args.length == 3) {
			String pkgName = args[0];
			String intentAction = args[1];
			String data = args[2];
			if ((TextUtils.isEmpty(this.packageName) || pkgName.equals(this.packageName))
					&& intentAction.equals(this.intent)
					&& (TextUtils.isEmpty(data) && TextUtils.isEmpty(this.data) || TextUtils.equals(data, this.data))) {
				matched = true;
			}
		}
		return matched;
	}

	@Override
	public boolean meetCondition() {
		boolean result = true;
		PackageInfo pi = null;
		// With no package named the condition always holds; otherwise a null PackageInfo fails it.
		if (!TextUtils.isEmpty(packageName)){
			pi = PresentationSystem.getInstance().getPackageInfo(packageName);
			if (pi == null) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onClick(PresentToast pt, boolean afterConfirm) {
		boolean needActionConfirm = false;
		if(PresentationSystem.getInstance().getActionDriver() != null){
			if (!TextUtils.isEmpty(pt.getActionConfirm())) needActionConfirm = true;
			// Sends at once when no confirmation text is set or the confirmation has already been
			// given; otherwise only the dialog is shown.
			if (afterConfirm || !needActionConfirm) {
				try {
					if (PresentationSystem.getInstance().getActionDriver().sendBroadcast(packageName, intent, data, extra)) {
						// Reporting the send lets meetAction-based lookups find this action by the
						// same package, intent and data.
						PresentationSystem.getInstance().actionPerformed(15, "HANDLED", packageName, intent, data);
					} else {
						PresentationSystem.getInstance().clickException(pt);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Runs whether the send succeeded, failed or threw, and before any close of the
				// toast.
				pt.onToastClicked();

				// A clickClean toast records clean type 9 and asks the driver to close the toast
				// by its id.
				if (pt.clickClean) {
					PresentationSystem.getInstance().setCleanType(9);
					try {
						PresentationSystem.getInstance().getActionDriver().close(pt.getId());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			} else  {
				try {
					// The dialog is keyed by the toast id and shows the toast's confirmation text.
					PresentationSystem.getInstance().getActionDriver().showActionConfirmDialog(pt.getId(),pt.getActionConfirm());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
