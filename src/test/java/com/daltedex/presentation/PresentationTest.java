/*
 * Tests the presentation rules end to end: parsing a rules XML into actions, showing a promotion
 * from the server as a notification once its target app is installed and sending its broadcast on
 * click, limiting the referrer broadcast to once per day, and sending a rating to mail apps or to
 * the store page. Notifications are looked up by the hashCode of their rule id.
 */
package com.daltedex.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.daltedex.business.ServerTest;
import com.daltedex.business.bbase;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.action.SearchAction;
import com.daltedex.presentation.service.action.SendBroadcastAction;
import com.daltedex.presentation.service.action.SilentUninstallAppAction;
import com.daltedex.presentation.service.config.PresentConfigParser;
import com.daltedex.presentation.service.toast.PresentToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParserException;

import java.util.List;

import landero.AppTestRunner;
import landero.IProcessMain;
import landero.bbase.ProcessMainService;

@RunWith(AppTestRunner.class)
public class PresentationTest {
    /**
     * Three rules with one action each; the broadcast carries a string and an integer extra.
     */
    private static final String RULES = "<Rules>"
            + "<Rule id='a' title='A'><SendBroadcastAction packageName='com.example.partner' intent='OFFER'>"
            + "<string name='from'>app</string><integer name='coins'>5</integer></SendBroadcastAction></Rule>"
            + "<Rule id='b' title='B'><SearchAction keyWord='pixel' /></Rule>"
            + "<Rule id='c' title='C'><SilentUninstallAppAction processMoudle='m' packageName='com.example.old' /></Rule>"
            + "</Rules>";

    @Test
    public void rulesParseIntoTheirThreeActionsAndABrokenRuleIsRefused() throws Exception {
        // Unchecked cast: parseString returns the rules in document order.
        List<PresentToast> toasts = (List<PresentToast>) new PresentConfigParser().parseString(RULES);
        assertEquals(3, toasts.size());
        assertTrue(toasts.get(0).action instanceof SendBroadcastAction);
        // Extras become a JSON array in document order, with the integer typed as "int" and given
        // a numeric value.
        assertEquals("[{\"key\":\"from\",\"type\":\"string\",\"value\":\"app\"},{\"key\":\"coins\",\"type\":\"int\",\"value\":5}]",
                ((SendBroadcastAction) toasts.get(0).action).extra);
        assertTrue(toasts.get(1).action instanceof SearchAction);
        assertTrue(toasts.get(2).action instanceof SilentUninstallAppAction);
        // a broadcast reported without data does not match an action that names its data
        PresentToast withData = ((List<PresentToast>) new PresentConfigParser().parseString(RULES.replace("intent='OFFER'", "intent='OFFER' data='d'"))).get(0);
        // Event 15 with package and action but null data; the rule names data 'd', so it must not
        // match.
        assertFalse(withData.action.meetAction(15, new String[]{"com.example.partner", "OFFER", null}));
        try {
            // Dropping intent must throw XmlPullParserException; the AssertionError is not caught
            // by that catch, so a parse that succeeds fails the test.
            new PresentConfigParser().parseString(RULES.replace(" intent='OFFER'", ""));
            throw new AssertionError("a broadcast without its intent was read");
        } catch (XmlPullParserException refused) {
            // refused, as it should be
        }
    }

    @Test
    public void theServersBroadcastPromotionShowsOnceItsTargetIsInstalledAndItsClickSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerTest.await(() -> com.daltedex.business.func.noah.eden.TokenProvider.getToken(app) != null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The first update must show old_cleaner, while partner_offer stays hidden because
        // com.example.partner is not installed.
        PresentationManager.forceUpdate();
        ServerTest.await(() -> shadowOf(notifications).getNotification("old_cleaner".hashCode()) != null);
        assertNull(shadowOf(notifications).getNotification("partner_offer".hashCode()));

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.partner";
        // Installs the target in the shadow package manager; a second forced update must then show
        // the offer.
        shadowOf(app.getPackageManager()).installPackage(partner);
        PresentationManager.forceUpdate();
        ServerTest.await(() -> shadowOf(notifications).getNotification("partner_offer".hashCode()) != null);

        // Firing the notification's intent and idling starts a confirm screen, whose extra holds
        // the question text.
        shadowOf(notifications).getNotification("partner_offer".hashCode()).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals("Open the partner app?", confirm.getStringExtra("PresentationClient.EXTRA_STRING_ACTION_CONFIRM_TEXT"));
        // Confirming sends the broadcast to package + "." + intent; this test never uses RULES,
        // and the coins extra is asserted as 50.
        PresentationSystem.getInstance().click("partner_offer", true);
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.example.partner.OFFER".equals(i.getAction()))
                .findFirst().get();
        assertEquals("com.example.partner", sent.getPackage());
        assertEquals(50, sent.getIntExtra("coins", 0));
    }

    @Test
    public void theDailyPollSendsTheReferrerBroadcastOnceADay() throws Exception {
        // Binds ProcessMainService through its AIDL stub, as another process would; two polls in a
        // row must leave one referrer broadcast.
        IProcessMain main = IProcessMain.Stub.asInterface(Robolectric.setupService(ProcessMainService.class).onBind(null));
        main.pollingAction();
        main.pollingAction();
        long referrers = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.daltedex.bbase.UPDATE_REFERRER_BROADCAST".equals(i.getAction())).count();
        assertEquals(1, referrers);
    }

    @Test
    public void aLowRatingOffersTheMailAppsAndAHighOneTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two apps answering SENDTO mailto:, so the mail sheet must list two entries.
        for (String mail : new String[]{"com.example.mail", "com.example.post"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = mail;
            info.activityInfo.name = mail + ".Compose";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = mail;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), info);
        }
        // A one-element array, because the lambda cannot assign a local.
        int[] stars = {0};
        bbase.rate().setShortTitle("Rate us").setOnStarClickListener(star -> stars[0] = star);
        bbase.rate().showRateDialog(activity, "support@mail.example");
        Dialog rate = ShadowDialog.getLatestDialog();
        // The RatingBar is the first child of the first child of the dialog's custom frame.
        RatingBar bar = (RatingBar) ((android.view.ViewGroup) ((android.view.ViewGroup) rate.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // Two stars reach the listener and open a bottom sheet of mail apps.
        bar.setRating(2);
        assertEquals(2, stars[0]);
        Dialog mail = ShadowDialog.getLatestDialog();
        assertTrue(mail instanceof BottomSheetDialog && mail.isShowing());
        // The adapter holds one item for each mail app found.
        assertEquals(2, ((RecyclerView) mail.findViewById(com.daltedex.business.R.id.recycler_view)).getAdapter().getItemCount());

        bbase.rate().showRateDialog(activity, "support@mail.example");
        rate = ShadowDialog.getLatestDialog();
        bar = (RatingBar) ((android.view.ViewGroup) ((android.view.ViewGroup) rate.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        bar.setRating(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
