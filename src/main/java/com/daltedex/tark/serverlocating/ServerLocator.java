package com.daltedex.tark.serverlocating;

import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.utils.SharePreUtils;

/** Where the SDK's server is. It must be initialized before the address is asked for. */
public class ServerLocator {
    private static ServerLocatorAssist sAssist;

    public static void initialize(ServerLocatorAssist assist) {
        sAssist = assist;
    }

    public static String getServerAddress() {
        if (sAssist == null) throw new IllegalStateException("ServerLocator is not initialized");
        return sAssist.getDefaultServer();
    }

    /** Marks the server that answered the activation as this install's region. */
    public static void recordServerRegion(boolean activated) {
        String server = getServerAddress();
        if (activated) SharePreUtils.getInstance().putString("server_region", server);
    }
}
