/*
 * Returns the name of the bbase A/B test attribute for callers.
 */
package landero.bbase;

import com.daltedex.business.bbase;

public class AbtestAttrUtil {
    public static String getAbtestAttrName() {
        return bbase.abtest().getAbtestAttr().getName();
    }
}
