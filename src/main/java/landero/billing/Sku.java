/*
 * Enumerates the purchasable products, each constant overriding getSku with a fixed product id and
 * getType with either "inapp" (the single one-time item) or "subs" (the three subscriptions).
 * getSkuList groups the ids by that type string, scanning constants in declaration order.
 */
package landero.billing;

import java.util.ArrayList;
import java.util.List;

public enum Sku {
    REMOVE_AD {
        @Override
        public String getSku() {
            return "remove_ads01";
        }

        @Override
        public String getType() {
            return "inapp";
        }

    },
    UNLIMITED_01 {
        @Override
        public String getSku() {

            return "vip01";
        }

        @Override
        public String getType() {
            return "subs";
        }
    },
    UNLIMITED_02 {
        @Override
        public String getSku() {
            return "vip02";
        }

        @Override
        public String getType() {
            return "subs";
        }
    },
    UNLIMITED_03 {
        @Override
        public String getSku() {
            return "vip03";
        }

        @Override
        public String getType() {
            return "subs";
        }
    };

    public static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


    /**
     * Fixed test product ids kept apart from the enum constants, so getSkuList never returns them.
     */
    public static final String SKU_TEST_PURCHASED = "android.test.purchased";
    public static final String SKU_TEST_CANCELED = "android.test.canceled";
    public static final String SKU_TEST_REFUNDED = "android.test.refunded";
    public static final String SKU_TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";


    public abstract String getSku();
    public abstract String getType();

    /**
     * Exact, case-sensitive match on type: "subs" gives [vip01, vip02, vip03], "inapp" gives
     * [remove_ads01], and null or any other string gives an empty list.
     */
    public static List<String> getSkuList(String type){
        List<String> skuList = new ArrayList<>();
        for(Sku sku : Sku.values()){
            if(sku.getType().equals(type)){
                skuList.add(sku.getSku());
            }
        }
        return skuList;
    }
}
