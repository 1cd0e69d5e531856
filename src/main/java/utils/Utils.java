/*
 * Small UI and storage helpers shared by the screens: hiding the keyboard, an alert with only an
 * OK button, a short toast, a blank-text test, making the recording folder and writing a string
 * preference.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

public class Utils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void alert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isWhitespace(String text) {
        // Null text throws; both "" and "   " count as blank.
        return text.trim().isEmpty();
    }

    /**
     * The folder on external storage where the recordings go, made if missing.
     */
    public static File createDirectory(Context context, String name) {
        File directory = new File(Environment.getExternalStorageDirectory(), name);
        // The false result, as when the folder already exists, is ignored, and the File is
        // returned either way.
        directory.mkdirs();
        return directory;
    }

    public static void setData(Context context, String key, String value) {
        // apply() writes to disk in the background and reports no failure.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
