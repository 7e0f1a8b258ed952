package com.daltedex.business.func.firebase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A map that can travel as an Intent extra. */
public class SerializableMap implements Serializable {
    private HashMap map;

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = new HashMap(map);
    }
}
