package com.daltedex.presentation.sdk;

import android.content.Context;

import com.daltedex.noah.ararat.AraratData;
import com.daltedex.noah.ararat.AraratDatabase;
import com.daltedex.noah.ararat.DataChannel;
import com.daltedex.noah.ararat.DataConf;
import com.daltedex.noah.ararat.DataRequest;
import com.daltedex.noah.presentation.ararat.PresentationConfResult;
import com.daltedex.noah.presentation.ararat.PresentationDataResult;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.toast.PresentToast;

import java.util.List;
import java.util.Locale;

/**
 * The promotion rules: kept by the data channel under "Presentation", fetched as its conf
 * ("PresentationConf") says, and shown whenever they are read.
 */
public class PresentationManager {
    static final String DATA = "Presentation";
    static final String CONF = "PresentationConf";
    private static AraratData sData;

    /** Registers the rules with the data channel, fetching them from https://&lt;domain&gt;. */
    public static synchronized void start(Context context, String domain) {
        if (sData != null) return;
        DataChannel channel = DataChannel.getInstance();
        channel.register(new AraratData(CONF, new PresentationConfResult(), null, null));
        DataConf conf = new DataConf() {
            @Override
            protected String getConfDataname() {
                return CONF;
            }
        };
        DataRequest request = new DataRequest(conf) {
            @Override
            protected Object getAssignedValue(String key) {
                if ("domain_name".equals(key)) return "https://" + domain;
                if ("locale".equals(key)) return Locale.getDefault().toString();
                return null;
            }
        };
        sData = new AraratData(DATA, new PresentationDataResult(), conf, request) {
            @Override
            public void matchPushData() {
                showRules();
            }
        };
        channel.register(sData);
        channel.runDataChannel(sData);
    }

    /** Fetches the rules now. */
    public static void forceUpdate() {
        if (sData != null) DataChannel.getInstance().runDataChannel(sData);
    }

    /** Shows the kept rules' promotions that were not shown yet. */
    public static void showRules() {
        try {
            Object toasts = new PresentConfigParser().parseString(AraratDatabase.getInstance().getVersionValue(DATA));
            PresentationSystem.getInstance().show((List<PresentToast>) toasts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void installStarted(String file) {
        PresentationSystem.getInstance().actionPerformed(0, "INSTALL_STARTED", file);
    }

    public static void closed(String toastId) {
        PresentationSystem.getInstance().closed(toastId);
    }
}
