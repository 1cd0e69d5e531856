/*
 * Collects two to four names in text fields that are added one at a time, then passes them to the
 * conversation screen. Each add press inflates one more row into the container, up to four.
 * indexLayout counts the rows and also serves as the insert index and the colour index. The add
 * button hides once the fourth row exists. Proceed reads the first child of every row as its name
 * field and URL-encodes each non-blank name into a People with the colour at the same index. It
 * opens CreateConversationActivity only when at least two names were filled.
 */
package com.elraro.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.People;

import utils.Utils;

public class AddPeopleActivity extends AppCompatActivity {
    private Button btnAddPeople;
    private LinearLayout mlinearLayout;
    String[] PeopleColors;
    public Context mAddPeopleActivityContext = this;
    private ArrayList<People> arrPersons = new ArrayList<People>();
    /**
     * Rows added so far, from 0 to 4; proceed reads container children 0 to indexLayout-1, so the
     * container is expected to hold only these rows.
     */
    private int indexLayout = 0;
    private ArrayList<People> mPeopleArrayList = new ArrayList<>();
    Long time = System.currentTimeMillis();

    public Button ClockFace;
    public static TextView TimeIncludeCounter;
    View TimeInclude;
    public Long myTimeAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_add_people);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add_people));

        // Colours are looked up by row index, so the array needs at least four entries for the
        // four possible rows.
        PeopleColors = getResources().getStringArray(R.array.pepolecolors);
        btnAddPeople = (Button) findViewById(R.id.btnAddPeople);
        mlinearLayout = (LinearLayout) findViewById(R.id.framePeople);

        // Add the first person field
        addPeople();

        findViewById(R.id.btnAddPeople).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addPeople();
            }
        });

        // Initialize Mixpanel
        MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_people, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_proceed:
                Utils.hideKeyboard(this);
                // A fresh list on each proceed, so pressing proceed again after coming back does
                // not repeat names.
                mPeopleArrayList = new ArrayList<>();
                for (int i = 0; i < indexLayout; i++) {
                    LinearLayout linearLayout = (LinearLayout) mlinearLayout
                            .getChildAt(i);
                    // The name field is taken to be the first child of each inflated row.
                    EditText editText = (EditText) linearLayout.getChildAt(0);
                    if (!editText.getText().toString().trim().isEmpty()) {
                        try {
                            // The id is the row index as text and the colour follows the row, so a
                            // blank second row leaves the second colour unused; spaces encoded as
                            // "+" are rewritten as %20, e.g. "Person 1" becomes "Person%201".
                            mPeopleArrayList.add(new People("" + i, URLEncoder.encode(editText.getText().toString(), "UTF-8").replace("+", "%20"), PeopleColors[i], false));
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Fewer than two non-blank names keeps the user here with an alert.
                if (mPeopleArrayList.size() > 1) {
                    Intent intent = new Intent(this, CreateConversationActivity.class);
                    // The list goes as a Serializable extra under the key
                    // CreateConversationActivity reads back.
                    intent.putExtra("peopleArrayList", mPeopleArrayList);
                    startActivity(intent);
                } else {
                    Utils.alert("Add at least 2 users", this);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // To add new person
    private void addPeople() {
        // Four rows at most, matching the colour lookups by row index.
        if (indexLayout < 4) {
            LinearLayout layout = (LinearLayout) ((LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_add_person, null);
            EditText editText = (EditText) layout.findViewById(R.id.editTextPerson);
            // Inserting at indexLayout keeps rows in the order they were added, with the hint
            // numbering rows from 1.
            mlinearLayout.addView(layout, indexLayout);
            editText.setHint("Person " + (indexLayout + 1));

            indexLayout++;
            // After the fourth row the add button is hidden, so the toast branch is only reached
            // if addPeople is called some other way.
            if (indexLayout == 4) {
                btnAddPeople.setVisibility(View.GONE);
            }
        } else {
            Utils.showToast(this, "You can only add 4 people!");
        }
    }

    /**
     * These lifecycle overrides only defer to the base class.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
