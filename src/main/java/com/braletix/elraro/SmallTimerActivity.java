/*
 * Shows the stored timer amount, grows it with elapsed time up to a limit, and opens
 * TimerClaimLayout when the clock face is tapped, optionally after a confirmation dialog.
 * updateTimeAmountEarned turns the time since TIMER_LAST_TIME into whole increments and passes
 * them to addTimeToMyTimer, which caps the sum, stores it and shows it. The static myTimeAmount
 * and CreditsTimerCounter are shared with InAppPrefs and the static helpers. CreditsTimerCounter
 * is set in onCreate and cleared in onDestroy. Lifecycle callbacks reload the stored amount into
 * the counter each time the screen is restarted, resumed or paused.
 */
package com.braletix.elraro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

public class SmallTimerActivity extends Activity {
    public Context mSmallTimerActivityContext = this;
    public static Long myTimeAmount;
    public static TextView CreditsTimerCounter;
    private static Tweak<Boolean> showPopupBeforeInApp = MixpanelAPI.booleanTweak("Show Pop Up Before In App", false);
    public Button ClockFace;
    /**
     * Captured when the activity object is built. It becomes TIMER_LAST_TIME only when the stored
     * amount is -1.
     */
    Long time = System.currentTimeMillis();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.small_timer_activity);
        ClockFace = (Button) findViewById(R.id.ClockFace);
        CreditsTimerCounter = (TextView) findViewById(R.id.CreditTimerCounter);
        // Placeholder text; onCreate always ends by showing the real amount instead.
        CreditsTimerCounter.setText(CoinConstants.DEFAULT_TIMER_TEXT);

        myTimeAmount = InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(mSmallTimerActivityContext);
        // A stored -1 acts as a reset marker. The default amount and the construction time are
        // stored, and the amount is read back.
        if (myTimeAmount.equals(-1L)) {
            InAppPrefs.updateDefaultSharedPrefs(mSmallTimerActivityContext, "MY_TIMER_AMOUNT", CoinConstants.DEFAULT_TIMER_Amount);
            InAppPrefs.updateDefaultSharedPrefs(mSmallTimerActivityContext, "TIMER_LAST_TIME", time);
            myTimeAmount = InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(mSmallTimerActivityContext);
            CreditsTimerCounter.setText(String.valueOf(myTimeAmount));
        }



        ClockFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptInAppPurchase(mSmallTimerActivityContext);
            }
        });
        CreditsTimerCounter.setText(String.valueOf(myTimeAmount));
    }


    // Adds the time earned since TIMER_LAST_TIME to the amount and returns the amount.
    public static Long updateTimeAmountEarned(Context context) {

        Long now = System.currentTimeMillis();
        Long lastTime = InAppPrefs.getMyLastDateFromSharedPrefs(context);
        Long elapsedMillis;
        Long calculatedTime = 0L;


        // Time is only counted while the stored amount is below the limit. At or above the limit,
        // only TIMER_LAST_TIME moves, so time spent full is never credited later.
        if (InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(context) < CoinConstants.TIMER_AMOUNT_LIMIT.intValue()) {

            elapsedMillis = System.currentTimeMillis() - lastTime;
            // Integer division drops partial intervals. With a hypothetical 250000 ms elapsed,
            // 60000 ms per step and 1 per step, the result is 4. Because TIMER_LAST_TIME is then
            // reset to now, the leftover 10000 ms is lost.
            calculatedTime = (elapsedMillis / CoinConstants.TIMER_INCREMENT_AFTER_MILLIS) * CoinConstants.TIMER_AMOUNT_INCREMENT;

            InAppPrefs.updateDefaultSharedPrefs(context, "TIMER_LAST_TIME", now);
            if (CoinConstants.DEBUG_MODE) {
                Log.e(CoinConstants.TAG, "App in differenceTime " + calculatedTime);
            }

            return addTimeToMyTimer(calculatedTime, context);
        } else {
            InAppPrefs.updateDefaultSharedPrefs(context, "TIMER_LAST_TIME", now);
            if (CoinConstants.DEBUG_MODE) {
                Log.i(CoinConstants.TAG, "App in final X value ");
            }
            return InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(context);
        }
    }

    public static Long addTimeToMyTimer(Long amount, Context context) {
        // Capped at the limit: with a limit of 100, a stored 95 and an amount of 10, the sum is
        // 105, so 100 is stored and returned.
        myTimeAmount = InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(context) + amount;


        if (myTimeAmount <= CoinConstants.TIMER_AMOUNT_LIMIT.intValue()) {
            InAppPrefs.updateDefaultSharedPrefs(context, "MY_TIMER_AMOUNT", myTimeAmount);
        } else {
            myTimeAmount = Long.valueOf(CoinConstants.TIMER_AMOUNT_LIMIT.intValue());
            InAppPrefs.updateDefaultSharedPrefs(context, "MY_TIMER_AMOUNT", myTimeAmount);
        }

        // This static view is null until onCreate has run and after onDestroy. The stored amount is
        // still updated without it.
        if (CreditsTimerCounter != null) {
            CreditsTimerCounter.setText(String.valueOf(myTimeAmount));

        }
        return myTimeAmount;
    }

    public static void attemptInAppPurchase (final Context context) {

        // Same flow as in SmallMainActivity, but it leads to TimerClaimLayout.
        showPopupBeforeInApp = MixpanelAPI.booleanTweak("Show Pop Up Before In App", false);
        if (showPopupBeforeInApp.get()) {

            AlertDialog.Builder popupB4InAppBuilder = new AlertDialog.Builder(context);

            popupB4InAppBuilder.setPositiveButton(R.string.pop_up_before_in_app_msg_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openInAppPurchase(context);
                        }
                    });
            popupB4InAppBuilder.setNegativeButton(R.string.pop_up_before_in_app_msg_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

            // Set other dialog properties
            popupB4InAppBuilder.setMessage(R.string.pop_up_before_in_app_msg)
                    .setTitle(R.string.pop_up_before_in_app_title);

            // Create the AlertDialog
            AlertDialog popUpB4InApp = popupB4InAppBuilder.create();
            popUpB4InApp.show();
        } else {
            openInAppPurchase(context);

        }
    }

    public static void openInAppPurchase(Context context) {
        // No new-task flag is added, so context should be an Activity.
        context.startActivity(new Intent(context, TimerClaimLayout.class));
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart is followed by onResume, so the counter is refreshed twice in a row from the
        // same stored value.
        myTimeAmount = InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(mSmallTimerActivityContext);
        CreditsTimerCounter.setText(String.valueOf(myTimeAmount));

    }

    @Override
    protected void onResume() {
        super.onResume();

        myTimeAmount = InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(mSmallTimerActivityContext);
        CreditsTimerCounter.setText(String.valueOf(myTimeAmount));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Relies on CreditsTimerCounter still being set here, which holds because onDestroy clears
        // it only after pausing.
        myTimeAmount = InAppPrefs.getMyTimeAmountEarnedFromSharedPrefs(mSmallTimerActivityContext);
        CreditsTimerCounter.setText(String.valueOf(myTimeAmount));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static counter is let go with this screen, unless a newer one has taken its place.
        if (CreditsTimerCounter != null && CreditsTimerCounter.getContext() == this) {
            CreditsTimerCounter = null;
        }
    }

}
