/*
 * Tests the people screen: names typed into rows, the Proceed menu item and the row limit.
 * proceedWith fills rows as a user would and returns the intent that was started.
 * CreateConversationActivityTest reuses it to build its own starting intent, and people reads the
 * list back from the extra. The expected rules are URL-encoded names, a colour picked by row
 * index, blank rows dropped, at least two names and at most four rows.
 */
package com.elraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import model.People;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPeopleActivityTest {

    /**
     * Fills one row per name (adding rows as a user taps the add button) and taps Proceed; answers
     * the intent the screen started, or null.
     */
    static Intent proceedWith(String... names) {
        // The screen opens with one row, so only names after the first need an add tap.
        AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.framePeople);
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                activity.findViewById(R.id.btnAddPeople).performClick();
            }
            ((EditText) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).setText(names[i]);
        }
        // Proceed is a menu item, so it is clicked through the shadow activity rather than through
        // a view.
        shadowOf(activity).clickMenuItem(R.id.action_proceed);
        // Null when Proceed started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<People> people(Intent intent) {
        return (ArrayList<People>) intent.getSerializableExtra("peopleArrayList");
    }

    @Test
    public void proceedWithTwoNamesOpensTheConversationScreenWithEncodedNamesAndColours() {
        Intent intent = proceedWith("Ann Lee", "Bob");
        assertEquals(CreateConversationActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<People> people = people(intent);
        assertEquals(2, people.size());
        // The space is encoded as %20, not as "+".
        assertEquals("Ann%20Lee", people.get(0).getFullname());
        // Row 0 gets #E53935 and row 1 gets #1E88E5.
        assertEquals("#E53935", people.get(0).getColor());
        assertEquals("Bob", people.get(1).getFullname());
        assertEquals("#1E88E5", people.get(1).getColor());
    }

    @Test
    public void blankRowsAreSkippedButColoursFollowTheRowIndex() {
        // The blank middle row is dropped, yet Cy+Dee keeps the colour of row 2, #43A047.
        ArrayList<People> people = people(proceedWith("Ann", " ", "Cy+Dee"));
        assertEquals(2, people.size());
        assertEquals("#43A047", people.get(1).getColor());
        // A literal "+" is encoded as %2B.
        assertEquals("Cy%2BDee", people.get(1).getFullname());
    }

    @Test
    public void fewerThanTwoNamesAlertsAndStays() {
        // With one real name and one empty row, nothing starts and the alert asks for two.
        assertNull(proceedWith("Ann", ""));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add at least 2 users", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void fourRowsAtMostWithTheButtonHiddenAndAToastPastIt() {
        AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        View add = activity.findViewById(R.id.btnAddPeople);
        // Three taps on top of the opening row make four rows.
        for (int i = 0; i < 3; i++) {
            add.performClick();
        }
        LinearLayout rows = activity.findViewById(R.id.framePeople);
        assertEquals(4, rows.getChildCount());
        assertEquals("Person 4", ((EditText) ((LinearLayout) rows.getChildAt(3)).getChildAt(0)).getHint().toString());
        // The add button hides once the fourth row exists.
        assertEquals(View.GONE, add.getVisibility());

        // A further click adds no row and shows the toast.
        add.performClick();
        assertEquals(4, rows.getChildCount());
        assertEquals("You can only add 4 people!", ShadowToast.getTextOfLatestToast());
    }
}
