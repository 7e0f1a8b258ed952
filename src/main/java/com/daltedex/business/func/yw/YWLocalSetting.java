/*
 * Answers boolean switch queries for the ISWs interface by reading flags from the account
 * configuration returned by bbase.account(), plus one VIP check through bbase.ibc(). Every method
 * follows the same pattern: start from false, read a single value inside a try block, and on any
 * exception print the stack trace and return false. A missing or incomplete configuration
 * therefore reads as switched off rather than failing the caller.
 */
package com.daltedex.business.func.yw;

import com.daltedex.business.bbase;
import com.daltedex.tark.yw.api.ISWs;

class YWLocalSetting implements ISWs{
    @Override
    public boolean wf() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getWf().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    @Override
    public boolean xs() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getXs().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    @Override
    public boolean tz() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getTz().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    /**
     * The interface method names do not match the getter names: hf reads getB, qp reads getCp2 and
     * jk reads getHy.
     */
    @Override
    public boolean hf() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getB().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    @Override
    public boolean qp() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getCp2().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    @Override
    public boolean jk() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getHy().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    @Override
    public boolean gd() {
        boolean ywOpen = false;
        try{
            ywOpen = bbase.account().getYw().getGd().isYwOpen();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return ywOpen;
    }

    @Override
    public boolean vip() {
        // vip consults bbase.ibc() rather than the account configuration, with the same false
        // fallback.
        boolean vip = false;
        try{
            vip = bbase.ibc().isVip();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return vip;
    }
}
