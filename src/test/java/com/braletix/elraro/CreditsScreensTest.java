/*
 * Drives the credits screen and the shop under Robolectric. It checks the starting balance, that
 * an unpaid purchase stores nothing and shows a toast, and that paid purchases update the balance,
 * purchase count and total price. PaidStoreBilling.install(true) makes purchases come back paid.
 * The @After hook installs an unpaid billing again so later tests get the default.
 */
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

    /**
     * Robolectric's application context; the preferences read through it are the ones the screens
     * write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaidAgain() {
        PaidStoreBilling.install(false);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SmallMainActivity main;
    private BasicLayout shop;

    /** Opens the credits screen and taps add-more, which opens the shop. */
    private void openTheShopFromTheCreditsScreen() {
        main = Robolectric.buildActivity(SmallMainActivity.class).setup().get();
        main.findViewById(R.id.addmore).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The add-more tap must start the shop, and that intent is then used to build the shop
        // activity.
        assertEquals(BasicLayout.class.getName(), next.getComponent().getClassName());
        shop = Robolectric.buildActivity(BasicLayout.class, next).setup().get();
    }

    private void buyTheFirstPack() {
        ((LinearLayout) shop.findViewById(R.id.packs)).getChildAt(1).performClick();
    }

    @Test
    public void creditsScreenShowsTheInitialBalanceAndOpensTheShop() {
        openTheShopFromTheCreditsScreen();
        // 10 is INITIAL_CREDITS_AVAILABLE, the balance read before anything is written.
        assertEquals("10", text(main, R.id.creditCounter));
        assertEquals("10", text(shop, R.id.creditCounter));
    }

    @Test
    public void anUnpaidPurchaseChangesNothingAndTellsTheUser() {
        openTheShopFromTheCreditsScreen();
        buyTheFirstPack();
        // The balance, the count under pack index 0 and the total all keep their unwritten
        // defaults.
        assertEquals(10L, (long) InAppPrefs.getMyCreditsFromSharedPrefs(app));
        assertEquals(0L, (long) InAppPrefs.getItemBoughtCount(app, 0));
        assertEquals(0f, InAppPrefs.getMyTotalPriceFromSharedPrefs(app), 0f);
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPurchaseAddsThePackAndRecordsIt() {
        PaidStoreBilling.install(true);
        openTheShopFromTheCreditsScreen();
        buyTheFirstPack();
        buyTheFirstPack();
        // The expected figures are those of two paid buys of pack 0: 10 + 2 × 50 = 110 credits, a
        // count of 2, and 2 × 0.99 = 1.98, compared within 0.001 because the total is a float.
        assertEquals(110L, (long) InAppPrefs.getMyCreditsFromSharedPrefs(app));
        assertEquals(2L, (long) InAppPrefs.getItemBoughtCount(app, 0));
        assertEquals(1.98f, InAppPrefs.getMyTotalPriceFromSharedPrefs(app), 0.001f);
        assertEquals("110", text(shop, R.id.creditCounter));
        // The credits screen, still open behind the shop, is expected to show the new balance as
        // well.
        assertEquals("110", text(main, R.id.creditCounter));
    }
}
