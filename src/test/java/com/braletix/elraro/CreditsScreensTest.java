package com.braletix.elraro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.PaidStoreBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaidAgain() {
        PaidStoreBilling.install(false);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the credits screen, taps add-more and buys the first pack in the shop it opens. */
    private SmallMainActivity buyFirstPackFromTheCreditsScreen(BasicLayout[] shop) {
        SmallMainActivity main = Robolectric.buildActivity(SmallMainActivity.class).setup().get();
        main.findViewById(R.id.addmore).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BasicLayout.class.getName(), next.getComponent().getClassName());
        shop[0] = Robolectric.buildActivity(BasicLayout.class, next).setup().get();
        ((LinearLayout) shop[0].findViewById(R.id.packs)).getChildAt(1).performClick();
        return main;
    }

    @Test
    public void creditsScreenShowsTheInitialBalanceAndOpensTheShop() {
        BasicLayout[] shop = new BasicLayout[1];
        SmallMainActivity main = buyFirstPackFromTheCreditsScreen(shop);
        assertEquals("10", text(main, R.id.creditCounter));
        assertEquals("10", text(shop[0], R.id.creditCounter));
    }

    @Test
    public void anUnpaidPurchaseChangesNothingAndTellsTheUser() {
        buyFirstPackFromTheCreditsScreen(new BasicLayout[1]);
        assertEquals(10L, (long) InAppPrefs.getMyCreditsFromSharedPrefs(app));
        assertEquals(0L, (long) InAppPrefs.getItemBoughtCount(app, 0));
        assertEquals(0f, InAppPrefs.getMyTotalPriceFromSharedPrefs(app), 0f);
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPurchaseAddsThePackAndRecordsIt() {
        PaidStoreBilling.install(true);
        BasicLayout[] shop = new BasicLayout[1];
        SmallMainActivity main = buyFirstPackFromTheCreditsScreen(shop);
        ((LinearLayout) shop[0].findViewById(R.id.packs)).getChildAt(1).performClick();
        assertEquals(110L, (long) InAppPrefs.getMyCreditsFromSharedPrefs(app));
        assertEquals(2L, (long) InAppPrefs.getItemBoughtCount(app, 0));
        assertEquals(1.98f, InAppPrefs.getMyTotalPriceFromSharedPrefs(app), 0.001f);
        assertEquals("110", text(shop[0], R.id.creditCounter));
        assertEquals("110", text(main, R.id.creditCounter));
    }
}
