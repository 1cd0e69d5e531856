/*
 * Builds a shop screen with one button per entry of the index-aligned pack arrays and hands each
 * tap to the store billing singleton. The purchase listener is the only place here that changes
 * stored credits. An unpaid answer shows a toast and returns. A paid one adds the pack's credits,
 * shows the new balance, raises the per-pack purchase count and adds the price to the running
 * total in the default preferences.
 */
package com.braletix.elraro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.StoreBilling;

import utils.Utils;

/**
 * The shop: one button per credit pack. A pack is bought through the app store's billing, and only
 * a paid answer adds its credits and records the purchase where InAppPrefs reads it.
 */
public class BasicLayout extends Activity {

    /**
     * Index-aligned with PACK_PRICES: pack i gives PACK_CREDITS[i] credits for PACK_PRICES[i]
     * dollars, and i is the purchaseID used in the SKU and in the ITEM_BOUGHT key.
     */
    static final long[] PACK_CREDITS = {50L, 150L, 500L};
    static final float[] PACK_PRICES = {0.99f, 2.49f, 6.99f};

    private TextView creditCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_layout);

        creditCounter = (TextView) findViewById(R.id.creditCounter);
        creditCounter.setText(String.valueOf(InAppPrefs.getMyCreditsFromSharedPrefs(this)));

        LinearLayout packs = (LinearLayout) findViewById(R.id.packs);
        for (int i = 0; i < PACK_CREDITS.length; i++) {
            // A final copy per pass, because the listener captures this value and not the changing
            // i.
            final int purchaseID = i;
            Button pack = new Button(this);
            // Pack 0's label reads "50 credits - $0.99".
            pack.setText(PACK_CREDITS[i] + " credits - $" + PACK_PRICES[i]);
            pack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buy(purchaseID);
                }
            });
            packs.addView(pack);
        }
    }

    private void buy(final int purchaseID) {
        // The SKU is built from the credit count, so pack 0 asks for "credits_50".
        StoreBilling.getInstance().purchase(this, "credits_" + PACK_CREDITS[purchaseID], new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                if (!paid) {
                    Utils.showToast(BasicLayout.this, getString(R.string.purchase_not_completed));
                    return;
                }
                creditCounter.setText(InAppPrefs.addCreditsToMyCredits(BasicLayout.this, PACK_CREDITS[purchaseID]));
                // One key per pack, such as "ITEM_BOUGHT0"; it is read and then rewritten, so each
                // paid answer raises the count by one.
                InAppPrefs.updateDefaultSharedPrefs(BasicLayout.this, "ITEM_BOUGHT" + purchaseID, InAppPrefs.getItemBoughtCount(BasicLayout.this, purchaseID) + 1);
                // The total is a float, so two buys of pack 0 give about 1.98 rather than exactly
                // 1.98.
                InAppPrefs.updateDefaultSharedPrefs(BasicLayout.this, "TOTAL_PRICE", InAppPrefs.getMyTotalPriceFromSharedPrefs(BasicLayout.this) + PACK_PRICES[purchaseID]);
                Utils.showToast(BasicLayout.this, getString(R.string.credits_added));
            }
        });
    }
}
