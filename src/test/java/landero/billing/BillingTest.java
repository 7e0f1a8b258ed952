/*
 * Checks what paying does and does not change. An unpaid user sees prices and a cancelled
 * purchase, and keeps the lock. An owned purchase that fails the signature check grants nothing. A
 * subscriber gets every picture unlocked and a daily count of free prompt uses. Week prices are
 * worked out from plan prices in the store's own format.
 */
package landero.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import landero.AppStart;
import landero.AppTestRunner;
import landero.R;
import landero.activity.DrawActivity;
import landero.bean.ImagesInfo;
import landero.common.Settings;
import landero.data.GameProps;
import landero.data.ImageDataHelper;
import landero.util.Util;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BillingTest {

    /**
     * Reads the text of the TextView with the given id under root. The view must be a TextView, or
     * the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidUserKeepsLockedPicturesAndAPurchaseAttemptEndsUnpaid() throws Exception {
        Activity main = AppStart.mainScreen();
        assertFalse(Settings.isPurchaseUser());
        RecyclerView grid = landero.fragment.LibraryTest.shownGrid(main.findViewById(R.id.view_pager));
        // Card 4 is the VIP card. Its dialog's subscribe_layout opens the plan list.
        grid.getChildAt(4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_layout).performClick();

        // The plan views are read from the root view of the week button's window.
        View plans = ShadowDialog.getLatestDialog().findViewById(R.id.sub_week_btn).getRootView();
        assertEquals("$2.99", text(plans, R.id.week_price));
        assertEquals("$9.99", text(plans, R.id.real_month_price));
        // The monthly $9.99 is shown per week: 9.99 / 30 * 7 = 2.331, shown as $2.33.
        assertEquals("$2.33", text(plans, R.id.month_price));
        plans.findViewById(R.id.sub_week_btn).performClick();
        // Idling lets the purchase result arrive. The result is the cancel toast, with no
        // unlimited flag and c0003 still locked for subscribers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.purchase_toast_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isUnlimitedUser());
        assertTrue(ImageDataHelper.get().getImageById("c0003").isSubscribe());
    }

    @Test
    public void aPurchaseThatFailsTheSignatureCheckGivesNothing() throws Exception {
        // The store reports UNLIMITED_01 as owned before the app starts, with a signature the
        // app's check must reject.
        PaidStore.own(Sku.UNLIMITED_01.getSku(), "c2lnbmF0dXJl");
        try {
            AppStart.mainScreen();
            assertFalse(Settings.isPurchaseUnlimited01());
            assertTrue(ImageDataHelper.get().getImageById("c0003").isSubscribe());
        } finally {
            // The store is cleared in finally, so the owned purchase is removed even when an
            // assertion fails.
            PaidStore.clear();
        }
    }

    @Test
    public void subscriberSeesEveryPictureUnlockedAndGetsTenFreeToolUsesADay() throws Exception {
        Activity main = AppStart.mainScreen();
        DrawActivity.startActivity(main, "c0001");
        Activity draw = AppStart.next(main, Duration.ofMillis(50));
        // set once the screens' own queries of the (unpaid) store have settled
        Settings.setPurchaseUnlimited01(true);
        // updateData recomputes each picture's lock from the flag just set, so every picture on
        // the New tab must come back normal.
        ImageDataHelper.get().updateData();
        for (ImagesInfo.ImagesBean image : ImageDataHelper.get().getImageByTabType("New")) assertTrue(image.isNormal());

        // The prompt store is emptied so that tapping prompt shows the subscribe offer instead of
        // using a prompt.
        GameProps.savePropStorage(GameProps.PROMPT, 0, draw);
        draw.findViewById(R.id.prompt).performClick();
        View offer = ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_layout);
        // A subscriber starts with 10 free uses. Accepting the offer adds prompts, and the second
        // emptying and tap shows one fewer, 9.
        assertEquals("10 times left", text(offer, R.id.subscribe_layout_text_2));
        offer.performClick();
        assertTrue(GameProps.getPropStorage(GameProps.PROMPT, draw) > 0);

        GameProps.savePropStorage(GameProps.PROMPT, 0, draw);
        draw.findViewById(R.id.prompt).performClick();
        assertEquals("9 times left", text(ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_layout), R.id.subscribe_layout_text_2));
    }

    @Test
    public void weekPriceKeepsTheStoreFormat() {
        // 9.99 / 30 * 7 = 2.331, giving $2.33 with the dollar sign kept in front.
        assertEquals("$2.33", Util.getWeekPriceFromDays("$9.99", 30));
        // 499.99 / 365 * 7 = 9.589, giving 9,59 €. The comma decimal and the trailing euro sign
        // are kept.
        assertEquals("9,59 €", Util.getWeekPriceFromDays("499,99 €", 365f));
        // A price with no number in it comes back unchanged.
        assertEquals("free", Util.getWeekPriceFromDays("free", 7));
    }
}
