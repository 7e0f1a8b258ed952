/*
 * Registers a single NoahManagerImpl with bbase.Ext and forwards its work to the presentation
 * library. start and checkToast go to the PresentationClient bound to the application, and
 * updateNoahConfig forces a PresentationManager update. init simply calls start, so registering
 * the manager and calling init starts the client. Every forwarding call catches and prints any
 * exception, so failures never reach the caller; create, destroy and doTest do nothing.
 */
package com.daltedex.business.func.noah;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.presentation.PresentationClient;
import com.daltedex.presentation.sdk.PresentationManager;

public final class NoahManagerImpl implements NoahManager {

    private static volatile NoahManagerImpl instance;

    private static final Object lock = new Object();


    private NoahManagerImpl() {

    }

    /**
     * Creates the instance at most once with double-checked locking, but passes it to bbase.Ext on
     * each call.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NoahManagerImpl();
                }
            }
        }
        bbase.Ext.setNoahManager(instance);
    }

    @Override
    public void init() {
        start();
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void doTest() {
    }

    @Override
    public void checkToast() {
        try {
            PresentationClient.getInstance(bbase.app()).checkStatusToast();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateNoahConfig() {
        try {
            PresentationManager.forceUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            PresentationClient.getInstance(bbase.app()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
