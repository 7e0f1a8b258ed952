/*
 * Builds one network request snapshot from the map that DataConf holds. RequestBlock records the
 * current time, then builds a URL of the form domain/module/token/time from the "config" section
 * and a JSON body from the "urlpack" entries. Entries flagged with "assign" ask getAssignedValue
 * for a runtime value; the base version returns null, so subclasses must override it to supply
 * one. doRequest lets a subclass veto the network call. isValid is cleared when the token is empty
 * or an assigned body value is missing.
 */
package com.daltedex.noah.ararat;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequest {

    private static final String tag = "DataRequest";

    private DataConf mConf;

    private static final char URL_SEPARATOR = '/';
    //--------------------------------
    // url_pack conf
    private static final String URLPACK = "urlpack";
    private static final String VALUE = "value";
    private static final String ASSIGN = "assign";
    private static final String NAME = "name";

    private static final String CONFIG = "config";
    private static final String ENABLE = "enable";
    private static final String DOMAIN = "domain_name";
    private static final String MODULE = "module_name";

    //--------------------------------

    public DataRequest(DataConf conf) {
        mConf = conf;
    }

    /**
     * Each call builds a fresh block, so the time, URL and body reflect the configuration and
     * token at the moment of the call.
     */
    RequestBlock getRequestBlock() {
        // may be we should care about the order.
        return new RequestBlock();
    }

    // called when create url_pack;
    protected Object getAssignedValue(String key) {
        // TODO log names of the unassigned value
        return null;
    }

    // return true if do request, otherwise do not do network request.
    protected boolean doRequest() {
        // The base class always allows the request; a subclass can override this to return false
        // and skip the network call.
        return true;
    }

    class RequestBlock {

        // some of the param may be not set.
        boolean isValid = true;
        /**
         * isValid starts true and is only ever cleared, by getUrl or getBody; these three fields
         * are fixed once the constructor finishes.
         */
        final long time;
        final String url;
        final String body;


        public RequestBlock() {
            // The time must be set before getUrl runs, because getUrl appends it as the last URL
            // segment.
            time = System.currentTimeMillis();
            url = getUrl();
            body = getBody();
        }

        private String getUrl() {
            // An empty or null token marks the block invalid, but the URL is still built; a null
            // token is appended as the text "null".
            String token = DataChannel.getInstance().getAssist().getToken();
            if (TextUtils.isEmpty(token)) {
                isValid = false;
            }

            StringBuilder sb = new StringBuilder();

            // The configuration must hold a map under "config", or the lookups below throw.
            Map<String, Object> config = (Map) mConf.getConf().get(CONFIG);
            String domain;
            Object object = config.get(DOMAIN);
            // domain_name may be an attribute map resolved through getUrlAttr or a plain string;
            // any other type gives null, which appends as "null".
            if (object instanceof Map) {
                domain = getUrlAttr((Map<String, Object>) object);
            } else if (object instanceof String) {
                domain = (String) object;
            } else {
                domain = null;
            }
            // For example, domain "d", module "m", token "t" and time 1000 produce "d/m/t/1000".
            sb.append(domain).append(URL_SEPARATOR);
            sb.append(config.get(MODULE)).append(URL_SEPARATOR);
            sb.append(token).append(URL_SEPARATOR);
            sb.append(time);

            return sb.toString();
        }

        private String getUrlAttr(Map<String, Object> object) {
            boolean assign;
            // The assign value must be an Integer, or the cast throws; a value above zero means
            // the runtime value is tried first.
            assign = ((int) object.get(ASSIGN)) > 0;
            String name = (String) object.get(NAME);
            Object value;
            if (assign) {
                value = getAssignedValue(name);
                // If the runtime value is missing, the stored "value" is used, so an assigned URL
                // attribute never invalidates the block.
                if (value == null) {
                    value = object.get(VALUE);
                }
            } else {
                value = object.get(VALUE);
            }
            // The chosen value must be a String or null.
            return (String) value;
        }

        private String getBody() {
            JSONObject ret = new JSONObject();
            // The JSON key is each entry's "name" field, not its key in the urlpack map.
            Map<String, Map<String, Object>> lst = (Map) mConf.getConf().get(URLPACK);
            for (String key : lst.keySet()) {
                Map<String, Object> object = lst.get(key);
                boolean enable;
                if(object.containsKey(ENABLE)) {
                    // An entry without "enable" counts as enabled; 0 or less skips it entirely.
                    enable = ((int) object.get(ENABLE)) > 0;
                } else {
                    enable = true;
                }
                if (enable) {
                    boolean assign;
                    assign = ((int) object.get(ASSIGN)) > 0;
                    String name = (String) object.get(NAME);
                    Object value;
                    if (assign) {
                        value = getAssignedValue(name);
                        // Unlike getUrlAttr, there is no fallback to the stored value here: a
                        // missing assigned value marks the block invalid and leaves the key out of
                        // the body.
                        if (value == null) {
                            // TODO log fail
                            isValid = false;
                        }
                    } else {
                        value = object.get(VALUE);
                    }

                    if (value != null)
                    {
                        try {
                            ret.put(name, value);
                        } catch (JSONException e) {
                            // A failed put is only logged, so that key is dropped and the other
                            // entries are still sent.
                            e.printStackTrace();
                        }
                    }
                }
            }

            return ret.toString();
        }

    }
}
