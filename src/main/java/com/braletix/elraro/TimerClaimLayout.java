/*
 * Shows the earned time amount once updateTimeAmountEarned has added the intervals passed since
 * the last stamp. A claim moves the stored amount into credits and resets it to
 * DEFAULT_TIMER_Amount.
 */
package com.braletix.elraro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Brings the earned time up to date and lets the user claim it as credits; the timer then starts
 * again from DEFAULT_TIMER_Amount.
 */
public class TimerClaimLayout extends Activity {

    private TextView timerCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_claim_layout);

        timerCounter = (TextView) findViewById(R.id.CreditTimerCounter);
        // Updating on open, not only on claim, means the shown figure and the stored one match
        // before the user taps.
        timerCounter.setText(String.valueOf(SmallTimerActivity.updateTimeAmountEarned(this)));

        findViewById(R.id.claim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This must run before the reset below, or it would add the reset value; with 20
                // stored, a balance of 10 becomes 30.
                InAppPrefs.addCreditsToMyCredits(TimerClaimLayout.this, InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(TimerClaimLayout.this));
                InAppPrefs.updateDefaultSharedPrefs(TimerClaimLayout.this, "MY_TIMER_AMOUNT", CoinConstants.DEFAULT_TIMER_Amount);
                timerCounter.setText(String.valueOf(CoinConstants.DEFAULT_TIMER_Amount));
            }
        });
    }
}
