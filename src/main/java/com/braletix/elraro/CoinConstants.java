package com.braletix.elraro;

/**
 * The credit and timer figures the screens and InAppPrefs work with.
 */
public class CoinConstants {
    public static final String TAG = "ElraRoCoins";
    public static final boolean DEBUG_MODE = false;

    // Balance read before anything was written.
    public static final Long INITIAL_CREDITS_AVAILABLE = 10L;
    public static final Long DEFAULT_TIMER_Amount = 0L;
    public static final String DEFAULT_TIMER_TEXT = "0";

    // The timer earns TIMER_AMOUNT_INCREMENT per whole TIMER_INCREMENT_AFTER_MILLIS, up to TIMER_AMOUNT_LIMIT.
    public static final Integer TIMER_AMOUNT_LIMIT = 100;
    public static final long TIMER_INCREMENT_AFTER_MILLIS = 60000L;
    public static final long TIMER_AMOUNT_INCREMENT = 5L;

    // Credits a shared video costs per line.
    public static final Integer CREDITS_DECREMENT_PER_USAGE = 2;
}
