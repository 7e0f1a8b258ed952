/*
 * Holds the account configuration that Gson fills from JSON by matching field names, and
 * bbase.account() builds it. Callers reach the nested beans through its getters. The ads, usage
 * and yw beans and every list start out non-null. Their defaults stay in place when the JSON
 * leaves a key out, and the same defaults are used when bbase falls back to an empty config. Only
 * channel and davinci have no default, so they are null when their keys are missing.
 */
package com.daltedex.business.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled account config (assets/bbase_account.json): ad positions, usage type, the davinci
 * domain (the server address) and the yw entries.
 */
public class AccountConfig {
    /**
     * Read by bbase.Channel; null when the JSON has no channel key.
     */
    private String channel;
    /**
     * No default instance, so this is null when the key is absent; ServerLocatorAssist checks for
     * that before reading the domain.
     */
    private DavinciBean davinci;
    /**
     * Default instances mean that a config without these keys still gives AdsManager a non-null
     * getAds().getOthers(), which is then empty.
     */
    private AdsBean ads = new AdsBean();
    private UsageBean usage = new UsageBean();
    private YwBean yw = new YwBean();

    public String getChannel() {
        return channel;
    }

    public DavinciBean getDavinci() {
        return davinci;
    }

    public AdsBean getAds() {
        return ads;
    }

    public UsageBean getUsage() {
        return usage;
    }

    public YwBean getYw() {
        return yw;
    }

    public static class DavinciBean {
        private String domain;
        private String sspstatUrl;

        public String getDomain() {
            return domain;
        }

        public String getSspstatUrl() {
            return sspstatUrl;
        }
    }

    /** An ad position: its id and the ad sources that fill it, in order. */
    public static class ADBean {
        /**
         * Matched against the adSpace argument in AdsManager.requestAdBySourceName; 0 when the
         * JSON omits it.
         */
        private int davinciId;
        /**
         * The list order is kept as the order in which the sources are handed to the mediation
         * loader.
         */
        private List<SourceBean> sources = new ArrayList<>();

        public int getDavinciId() {
            return davinciId;
        }

        public List<SourceBean> getSources() {
            return sources;
        }
    }

    /** An ad source: the network's loader type and its placement. */
    public static class SourceBean {
        private String type;
        private String placement;

        public String getType() {
            return type;
        }

        public String getPlacement() {
            return placement;
        }
    }

    public static class AdsBean {
        /**
         * The underscore name is the JSON key, because Gson maps by field name; the getter gives
         * it a camel-case name.
         */
        private String unity_game_id;
        /**
         * When this list is empty, AdsManager.checkAdCanLoad reports OnError.
         */
        private List<ADBean> others = new ArrayList<>();

        public String getUnityGameId() {
            return unity_game_id;
        }

        public List<ADBean> getOthers() {
            return others;
        }
    }

    public static class UsageBean {
        private String usage_type;

        public String getUsage_type() {
            return usage_type;
        }
    }

    public static class YwItem {
        /**
         * False when absent, so an entry missing from the JSON reads as closed.
         */
        private boolean open;
        private int davinciId;

        public boolean isYwOpen() {
            return open;
        }

        public int getDavinciId() {
            return davinciId;
        }
    }

    public static class YwBean {
        /**
         * Each entry defaults to a closed item with davinciId 0, so every getter below returns
         * non-null even when the JSON lacks that key.
         */
        private YwItem wf = new YwItem(), xs = new YwItem(), tz = new YwItem(), b = new YwItem(), bt = new YwItem(),
                bb = new YwItem(), cp = new YwItem(), cp2 = new YwItem(), hy = new YwItem(), gd = new YwItem();

        public YwItem getWf() { return wf; }
        public YwItem getXs() { return xs; }
        public YwItem getTz() { return tz; }
        public YwItem getB() { return b; }
        public YwItem getBt() { return bt; }
        public YwItem getBb() { return bb; }
        public YwItem getCp() { return cp; }
        public YwItem getCp2() { return cp2; }
        public YwItem getHy() { return hy; }
        public YwItem getGd() { return gd; }
    }
}
