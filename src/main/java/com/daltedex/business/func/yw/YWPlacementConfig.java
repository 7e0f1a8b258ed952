/*
 * Supplies the integer id for each ISNs slot by reading getDavinciId from the matching entry of
 * bbase.account().getYw(). Each method starts from 0, performs a single lookup inside a try block
 * and, if any step throws, prints the stack trace and returns 0. Callers therefore cannot tell an
 * unset id from a failed read.
 */
package com.daltedex.business.func.yw;

import com.daltedex.business.bbase;
import com.daltedex.tark.yw.api.ISNs;

class YWPlacementConfig implements ISNs{
    @Override
    public int wf() {
        int id = 0;
        try{
            id = bbase.account().getYw().getWf().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    @Override
    public int xs() {
        int id = 0;
        try{
            id = bbase.account().getYw().getXs().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    @Override
    public int tz() {
        int id = 0;
        try{
            id = bbase.account().getYw().getTz().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    @Override
    public int gd() {
        int id = 0;
        try{
            id = bbase.account().getYw().getGd().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    /**
     * qp and qp2 read two separate entries, getCp and getCp2, so they can return different ids.
     */
    @Override
    public int qp() {
        int id = 0;
        try{
            id = bbase.account().getYw().getCp().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    @Override
    public int qp2() {
        int id = 0;
        try{
            id = bbase.account().getYw().getCp2().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    /**
     * jk reads the getHy entry, the same entry YWLocalSetting.jk uses for its switch.
     */
    @Override
    public int jk() {
        int id = 0;
        try{
            id = bbase.account().getYw().getHy().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    /**
     * hf, hft and hfb read getB, getBt and getBb respectively; as elsewhere in this class, the
     * method names do not spell out the getter names.
     */
    @Override
    public int hf() {
        int id = 0;
        try{
            id = bbase.account().getYw().getB().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    @Override
    public int hft() {
        int id = 0;
        try{
            id = bbase.account().getYw().getBt().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }

    @Override
    public int hfb() {
        int id = 0;
        try{
            id = bbase.account().getYw().getBb().getDavinciId();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return id;
    }
}
