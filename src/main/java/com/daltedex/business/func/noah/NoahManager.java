/*
 * Contract behind bbase.noah(); Ext.initBBaseWidgets calls its init().
 */
package com.daltedex.business.func.noah;

public interface NoahManager {
    void init();

    void create();

    void destroy();

    void doTest();

    void checkToast();

    void updateNoahConfig();

    void start();
}
