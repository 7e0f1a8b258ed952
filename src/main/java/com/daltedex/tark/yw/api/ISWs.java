package com.daltedex.tark.yw.api;

/** Which yw entries are switched on. */
public interface ISWs {
    boolean wf();

    boolean xs();

    boolean tz();

    boolean hf();

    boolean qp();

    boolean jk();

    boolean gd();

    boolean vip();
}
