package com.daltedex.noah.ararat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to obtain configuration data of every module.
 * You can use it in your own module.
 */
public abstract class DataConf {
	
	protected Map<String, Object> mTable;

	protected abstract String getConfDataname();
	
	/**
	 * Return correct configuration data of the module.
	 */
	public Map<String, Object> getConf () {
		// Reads the newest row of the config table named by the subclass.
		String confResults = AraratDatabase.getInstance().getVersionValue(getConfDataname());
		try {
			JSONObject json = new JSONObject(confResults);
			mTable = JsonUtil.jsonToMap(json);
		} catch (JSONException e) {
			// On a parse error, the map from the previous successful call is returned, or null if
			// there was none.
			e.printStackTrace();
		}
		return mTable;
	}
	
}
