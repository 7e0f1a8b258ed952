package com.daltedex.business.config;

/** Keys of the SDK's own settings in SharePreUtils. */
public enum SettingId {
    ACTIVATE_TOKEN, LAST_ACTIVATE_VERSION
}
