/*
 * Keeps the app's credit, timer and flag values in the private SharedPreferences file
 * "IN_APP_SHARED_PREFS" and reads them back. Typed writers wrap the editor, the default writers
 * fix the file name, and each getter reads one key with its own fallback when the key was never
 * written. The add and remove helpers read the stored value, change it by the amount and write it
 * back. Some also copy the result into static fields of SmallMainActivity or SmallTimerActivity so
 * an open screen can show it. Moving claim time to the balance is done as one call, so the two
 * keys change together.
 */
package com.braletix.elraro;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

public class InAppPrefs extends AppCompatActivity {

    /**
     * Writes one long under key in the given file in private mode. apply starts an asynchronous
     * write and commit then writes on the calling thread. The Long is unboxed by putLong, so a
     * null value throws NullPointerException. The Boolean and Float overloads below work the same
     * way.
     */
    public static void updateSharedPrefs(Context context, String sharedPreFile, String key, Long value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreFile, MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
        editor.commit();
    }

    public static void updateSharedPrefs(Context context, String sharedPreFile, String key, Boolean value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreFile, MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }

    public static void updateSharedPrefs(Context context, String sharedPreFile, String key, Float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreFile, MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * The overload is chosen by the static type of value, so 5L goes to the long writer and true
     * goes to the boolean writer.
     */
    public static void updateDefaultSharedPrefs(Context context, String key, Long value) {
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }

    public static void updateDefaultSharedPrefs(Context context, String key, Boolean value) {
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }

    public static void updateDefaultSharedPrefs(Context context, String key, Float value) {
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", key, value);
    }

    public static void updateIsProtectedInSharedPrefs(Context context, Boolean value) {

        // Read back by getIsProtected, which returns false while the key has never been stored.
        updateSharedPrefs(context, "IN_APP_SHARED_PREFS", "PROTECTED", value);

    }

    public static Boolean getIsProtected(Context context) {
        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getBoolean("PROTECTED", false);
    }

    /**
     * Read-and-clear: the first call returns true because the key is absent, then stores false, so
     * every later call returns false. apply updates the in-memory preferences at once, so a second
     * call in the same process already sees false.
     */
    public static Boolean getIsFirstTimeOpened(Context context) {

        Boolean firstOpen = context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getBoolean("FIRST_OPEN", true);
        SharedPreferences.Editor editor = context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).edit();
        editor.putBoolean("FIRST_OPEN", false).apply();
        return firstOpen;
    }

    public static Long getMyCreditsFromSharedPrefs(Context context) {

        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getLong("MY_CREDITS_AMOUNT", CoinConstants.INITIAL_CREDITS_AVAILABLE);
    }


    public static Long getMyLastDateFromSharedPrefs(Context context) {

        // Falls back to the current time when TIMER_LAST_TIME was never stored, so an elapsed time
        // computed from it comes out near zero.
        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getLong("TIMER_LAST_TIME", System.currentTimeMillis());
    }

    public static Long getMyTimeAmountEarnedFromSharedPrefs(Context context) {

        // Side effect: also assigns SmallTimerActivity.myTimeAmount, so callers see the static
        // updated even when they only read.
        SmallTimerActivity.myTimeAmount = context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getLong("MY_TIMER_AMOUNT", CoinConstants.DEFAULT_TIMER_Amount);
        return SmallTimerActivity.myTimeAmount;
    }

    public static Long getBalanceTimerCreditsFromSharedPrefs(Context context) {

        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getLong("TIMER_CREDIT_BALANCE", CoinConstants.DEFAULT_TIMER_Amount);
    }

    public static Long getClaimTimerCreditsFromSharedPrefs(Context context) {

        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getLong("TIMER_CREDIT_BALANCE_CLAIM", CoinConstants.DEFAULT_TIMER_Amount);
    }

    public static String addCreditsToMyCredits(Context context, Long amount) {
        // Read-modify-write: a stored 10 plus an amount of 5 stores 15, leaves 15 in the static
        // field and returns "15".
        SmallMainActivity.myCredits = getMyCreditsFromSharedPrefs(context) + amount;
        updateDefaultSharedPrefs(context, "MY_CREDITS_AMOUNT", SmallMainActivity.myCredits);

        // The counter view is set only while a SmallMainActivity exists. Otherwise only the stored
        // value changes.
        if (SmallMainActivity.CreditsCounter != null) {
            SmallMainActivity.CreditsCounter.setText(String.valueOf(SmallMainActivity.myCredits));
        }
        return String.valueOf(SmallMainActivity.myCredits);
    }

    public static String addTimerCreditsToMyTimerCredits(Context context, Long amount) {
        // Same pattern for the timer amount. Unlike SmallTimerActivity.addTimeToMyTimer, this path
        // applies no limit and does not update the counter view.
        SmallTimerActivity.myTimeAmount = getMyTimeAmountEarnedFromSharedPrefs(context) + amount;
        updateDefaultSharedPrefs(context, "MY_TIMER_AMOUNT", SmallTimerActivity.myTimeAmount);

        return String.valueOf(SmallTimerActivity.myTimeAmount);
    }

    public static void addClaimTimer (Context context, Long claimTime) {

        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE_CLAIM", getClaimTimerCreditsFromSharedPrefs(context) + claimTime);
    }

    public static void removeClaimTimer (Context context, Long claimTime) {

        // Moves time from claim to balance: with claim 30, balance 10 and claimTime 20, the claim
        // becomes 10 and the balance becomes 30.
        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE_CLAIM", getClaimTimerCreditsFromSharedPrefs(context) - claimTime);
        addBalanceTimer(context, claimTime);
    }

    public static void addBalanceTimer (Context context, Long claimTime) {

        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE", getBalanceTimerCreditsFromSharedPrefs(context) + claimTime);

    }

    public static void removeBalanceTimer (Context context, Long claimTime) {

        updateDefaultSharedPrefs(context, "TIMER_CREDIT_BALANCE", getBalanceTimerCreditsFromSharedPrefs(context) - claimTime);

    }

    public static Long getItemBoughtCount(Context context, Integer purchaseID) {

        // The key is built by appending the ID, so ID 3 reads "ITEM_BOUGHT3". The count is 0 until
        // one is stored.
        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getLong("ITEM_BOUGHT" + purchaseID, 0L);
    }

    public static Float getMyTotalPriceFromSharedPrefs(Context context) {

        // Stays at 0f until a TOTAL_PRICE value is stored under this key.
        return context.getSharedPreferences("IN_APP_SHARED_PREFS", MODE_PRIVATE).getFloat("TOTAL_PRICE", 0f);
    }
}
