package com.daltedex.business.config;

import com.daltedex.business.bbase;
import com.daltedex.business.base.AccountConfig;

/** Tells ServerLocator where the server is: the davinci domain of the account config. */
public class ServerLocatorAssist {
    public String getDefaultServer() {
        AccountConfig.DavinciBean davinci = bbase.account().getDavinci();
        return davinci == null ? null : davinci.getDomain();
    }
}
