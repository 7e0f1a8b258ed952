package com.daltedex.noah.ararat;

/**
 * The channel's own conf: the defaults for every data it serves. It is only kept, never fetched.
 */
class UpdateConfData extends AraratData {
    static final String NAME = "UpdateConf";

    UpdateConfData() {
        super(NAME, new DataResult(NAME) {
            @Override
            protected boolean checkData() {
                return true;
            }

            @Override
            protected boolean checkFormat() {
                return true;
            }

            @Override
            protected String getDefaultResult() {
                return "{\"config\":{\"enable\":1,\"update_interval\":86400,\"connection\":\"Any\"}}";
            }

            @Override
            protected String getCurrentResult() {
                return mResult.isEmpty() ? getDefaultResult() : mResult.get(0);
            }
        }, null, null);
    }
}
