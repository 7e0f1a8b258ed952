package com.daltedex.noah.ararat;

import java.util.ArrayList;
import java.util.List;

/**
 * What one data name holds: the contents the last reply appended, checked before they are kept,
 * and the default that the database starts from. It is named after its module; the AraratData
 * that owns it gives it its data name.
 */
public abstract class DataResult {
    protected final String mModule;
    protected List<String> mResult = new ArrayList<>();
    String mDataname;

    public DataResult(String module) {
        mModule = module;
    }

    protected abstract boolean checkData();

    protected abstract boolean checkFormat();

    protected abstract String getDefaultResult();

    protected abstract String getCurrentResult();

    /** The kept value: the newest version in the database. */
    String getResult() {
        return AraratDatabase.getInstance().getVersionValue(mDataname);
    }

    void clearResult() {
        mResult.clear();
    }

    void appendResult(String content) {
        mResult.add(content);
    }
}
