/*
 * Tests the conversation screen, opened with the intent the people screen builds for Ann Lee and
 * Bob. Lines typed in the field go under the speaker selected in the top strip. Proceed sends the
 * lines as a JSON array to the show screen and finishes this one. Blank lines, Proceed with no
 * lines and a hundredth line are all refused, and exactly one speaker is marked at a time.
 */
package com.elraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateConversationActivityTest {

    private CreateConversationActivity activity;
    private RecyclerView strip;
    private RecyclerView lines;
    private EditText field;
    private View add;

    @Before
    public void openFromThePeopleScreen() {
        Intent intent = AddPeopleActivityTest.proceedWith("Ann Lee", "Bob");
        // Starting with the people screen's intent gives this screen the two People that the real
        // flow passes.
        activity = Robolectric.buildActivity(CreateConversationActivity.class, intent).setup().get();
        strip = activity.findViewById(R.id.rvCategories);
        lines = activity.findViewById(R.id.rvConversations);
        field = activity.findViewById(R.id.editConversation);
        add = activity.findViewById(R.id.btnAddConv);
        settle();
    }

    private void settle() {
        // Idling the main looper runs posted adapter updates. Measuring and laying out both lists
        // then creates view holders, without which findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 5000);
    }

    private TextView name(int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtCategory);
    }

    private View arrow(int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.IvArrowDown);
    }

    private void say(String text) {
        field.setText(text);
        add.performClick();
        settle();
    }

    @Test
    public void linesGoUnderTheChosenSpeakerAndProceedSendsTheJson() throws Exception {
        // The strip decodes the stored "Ann%20Lee" for display.
        assertEquals("Ann Lee", name(0).getText().toString());
        // Leading and trailing spaces are expected to be trimmed before the message is encoded.
        say("  hi there ");
        name(1).performClick();
        settle();
        say("yo");
        // Adding a line clears the field.
        assertEquals("", field.getText().toString());

        TextView speaker = lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtName);
        assertEquals("Bob", speaker.getText().toString());
        // The name on a line is drawn in the speaker's colour, #1E88E5 for Bob.
        assertEquals(Color.parseColor("#1E88E5"), speaker.getCurrentTextColor());

        shadowOf(activity).clickMenuItem(R.id.action_proceed);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowConversationActivity.class.getName(), next.getComponent().getClassName());
        JSONArray json = new JSONArray(next.getStringExtra("conversation_json"));
        assertEquals(2, json.length());
        JSONObject first = json.getJSONObject(0);
        assertEquals("Ann Lee", first.getString("person"));
        // Messages stay URL-encoded in the JSON, while the person's name is decoded.
        assertEquals("hi%20there", first.getString("message"));
        assertEquals("#E53935", first.getString("color"));
        // Proceeding also finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exactlyOneSpeakerIsSelectedInItsColourWithTheArrow() {
        assertEquals(Color.parseColor("#E53935"), name(0).getCurrentTextColor());
        // On open the first speaker is selected, with its name in its colour and the arrow shown;
        // the others are black with no arrow.
        assertEquals(View.VISIBLE, arrow(0).getVisibility());
        assertEquals(Color.BLACK, name(1).getCurrentTextColor());
        assertEquals(View.GONE, arrow(1).getVisibility());

        // After back-and-forth taps, only the last speaker tapped may stay selected.
        name(1).performClick();
        settle();
        name(0).performClick();
        settle();
        name(1).performClick();
        settle();
        assertEquals(Color.BLACK, name(0).getCurrentTextColor());
        assertEquals(View.GONE, arrow(0).getVisibility());
        assertEquals(Color.parseColor("#1E88E5"), name(1).getCurrentTextColor());
        assertEquals(View.VISIBLE, arrow(1).getVisibility());
    }

    @Test
    public void emptyOrBlankLinesShakeTheButtonAndAddNothing() {
        for (String blank : new String[]{"", "   "}) {
            // Clearing first means a non-null animation below proves that this click started a new
            // shake.
            add.clearAnimation();
            field.setText(blank);
            add.performClick();
            assertNotNull(add.getAnimation());
        }
        // Neither blank input added a line.
        assertEquals(0, lines.getAdapter().getItemCount());
    }

    @Test
    public void proceedWithoutLinesDoesNothing() {
        shadowOf(activity).clickMenuItem(R.id.action_proceed);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no lines, Proceed starts nothing and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ninetyNineLinesAtMost() {
        // These lines are added without settling between clicks, since only the item count is
        // checked.
        for (int i = 0; i < 99; i++) {
            field.setText("line " + i);
            add.performClick();
        }
        // The hundredth line is refused with the limit alert.
        say("one more");
        assertEquals(99, lines.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.exceed_conversation_limit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
