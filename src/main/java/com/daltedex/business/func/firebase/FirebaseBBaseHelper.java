package com.daltedex.business.func.firebase;

public class FirebaseBBaseHelper {
    public static final String F_TYPE = "f_type";
    public static final String F_STRING_VALUE = "f_string_value";
    public static final String F_PATH = "f_path";
    public static final String F_MAP_VALUE = "f_map_value";

    /**
     * Keys longer than 32 characters keep their first 31. One leading "/" is dropped and the
     * remaining "/" become "_", so "/a/b" becomes "a_b". A null key gives "".
     */
    public static String processFirebaseKey(String key) {
        String f_key = key;
        try {
            if(key.length()>32) {
                f_key = key.substring(0, 31);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            if (f_key.substring(0, 1).equals("/"))
                f_key = f_key.substring(1);
            f_key = f_key.replace("/", "_");
        } catch (Exception e){
            e.printStackTrace();
        }

        if(f_key == null)
            f_key = "";
        return f_key;
    }
}
