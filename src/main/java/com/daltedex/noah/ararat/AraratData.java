package com.daltedex.noah.ararat;

/**
 * One data name that the channel keeps: its conf (where and how often to fetch), its request and
 * its result. A data with no request only keeps its default.
 */
public class AraratData {
    public final String dataname;
    public final DataResult result;
    public final DataRequest request;
    public final DataConf conf;
    public final VersionManager versionManager = new VersionManager();

    public AraratData(String dataname, DataResult result, DataConf conf, DataRequest request) {
        this.dataname = dataname;
        this.result = result;
        this.conf = conf;
        this.request = request;
        result.mDataname = dataname;
    }

    /** The fetch found nothing new. */
    public void onNoUpdate() {
    }

    public void onUpdateFailed() {
    }

    /** A new version was stored. */
    public void onUpdate() {
    }

    /** Runs after every fetch, whatever its outcome. */
    public void matchPushData() {
    }

    /** Keeps the last versions of the data; older ones go once a new one is stored. */
    public class VersionManager {
        private static final int KEEP = 3;

        public void clearBackup() {
            long min = AraratDatabase.getInstance().getMinIndex(dataname, KEEP);
            if (min > 0) AraratDatabase.getInstance().clearOutdatedValue(dataname, min);
        }
    }
}
