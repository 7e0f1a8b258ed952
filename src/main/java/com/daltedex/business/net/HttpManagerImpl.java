/*
 * Sends HTTP requests for callers through one shared instance. post and get both resolve the host
 * through DavinciHelper.getDomain and build a parameter map that starts with country code, locale
 * and an optional mcc. They merge the caller's parameters on top, attach a token from
 * TokenProvider and hand the call to HttpClient with the caller's callback. funcGet is a get to
 * func/conf/v2 carrying one ad_space_id parameter. The constructor is private, so registerInstance
 * is the only place the instance is created and passed to bbase.Ext.
 */
package com.daltedex.business.net;

import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.net.okhttp.HttpClient;
import com.daltedex.business.net.okhttp.HttpClientCallback;
import com.daltedex.business.utils.DavinciHelper;
import com.eldedor.android.mediation.utility.Utility;

import java.util.HashMap;
import java.util.Map;

public final class HttpManagerImpl implements HttpManager {

    private HttpManagerImpl() {
        super();
    }

    private volatile static HttpManagerImpl instance;
    private static final Object lock = new Object();

    /**
     * Double-checked locking on the volatile field creates at most one instance; setHttpManager
     * runs on every call, passing the same object each time.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HttpManagerImpl();
                }
            }
        }
        bbase.Ext.setHttpManager(instance);
    }


    private static final int VOLLEY_TIME_OUT = 30 * 1000;

    @Override
    public void post(String queryUrl, Map<String, Object> queryParams, HttpClientCallback httpClientCallback) {
        String domain = DavinciHelper.getDomain();
        bbase.loge("ReferrerHelper -> request by net");
        Map<String, Object> params=new HashMap<>();
        try {
            params.put("country_code", Utility.getCountryCode(bbase.app()));
            params.put("locale", Utility.getLocale(bbase.app()));
            String mncSim = Utility.getMncSim(bbase.app());
            // mcc is the first three characters of mncSim and is added only when that string has
            // at least five characters, so "123456" yields mcc "123".
            if (!TextUtils.isEmpty(mncSim) && mncSim.length() >= 5) {
                String mcc = mncSim.substring(0, 3);
                params.put("mcc", mcc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // putAll runs after the defaults, so a caller key such as locale replaces the default
        // value.
        if (null!=queryParams){
            params.putAll(queryParams);
        }
        String url = "https://".concat(domain) + "/" + queryUrl;
        String token = TokenProvider.getToken(bbase.app());
        bbase.loge("ReferrerHelper -> request params" + params);
        HttpClient.getInstance().post(url,params,token,httpClientCallback);
    }

    @Override
    public void get(String queryUrl, Map<String, Object> queryParams, HttpClientCallback httpClientCallback) {
        String domain = DavinciHelper.getDomain();
        bbase.loge("ReferrerHelper -> request by net");
        Map<String, Object> params=new HashMap<>();
            // Unlike post, these lookups are not wrapped in a try block, so an exception here
            // reaches the caller and no request is sent.
            params.put("country_code", Utility.getCountryCode(bbase.app()));
            params.put("locale", Utility.getLocale(bbase.app()));
            String mncSim = Utility.getMncSim(bbase.app());
            if (!TextUtils.isEmpty(mncSim) && mncSim.length() >= 5) {
                String mcc = mncSim.substring(0, 3);
                params.put("mcc", mcc);
            }
        if (null!=queryParams){
            params.putAll(queryParams);
        }
        String url = "https://".concat(domain) + "/" + queryUrl;
        String token = TokenProvider.getToken(bbase.app());
        bbase.loge("ReferrerHelper -> request params" + params);
        HttpClient.getInstance().get(url,params,token,httpClientCallback);
    }

    @Override
    public void funcGet(int spaceId, HttpClientCallback httpClientCallback) {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("ad_space_id", spaceId);
        get("func/conf/v2",queryParams,httpClientCallback);
    }

    enum ResponType{
        /**
         * string类型
         */
        RESPON_TYPE_STRING,
        /**
         * GSON类型
         */
        RESPON_TYPE_GSON,
        /**
         * Array型
         */
        RESPON_TYPE_GSONARRAY
    }


}
