package com.daltedex.tark.yw.api;

/** The placement id of each yw entry. */
public interface ISNs {
    int wf();

    int xs();

    int tz();

    int gd();

    int qp();

    int qp2();

    int jk();

    int hf();

    int hft();

    int hfb();
}
