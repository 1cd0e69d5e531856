/*
 * Lets the user script a conversation among the people passed from AddPeopleActivity. A horizontal
 * list picks the current speaker, and each added line is stored as a Chat with that speaker's
 * decoded name and colour. peoplePositionInArray and mLastPosition track which person is chosen,
 * while the People objects' selected flags decide how CategoryAdapter draws them. On proceed the
 * lines become a JSON array of person, URL-encoded message and colour. That array is handed to
 * ShowConversationActivity as a string, and this screen then closes.
 */
package com.elraro.android;

import adapter.CategoryAdapter;
import adapter.ChatAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.Chat;
import model.People;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class CreateConversationActivity extends AppCompatActivity implements CategoryAdapter.OnItemClickListener {

    private Button btnAddConv;

    private CategoryAdapter mCategoryAdapter;
    private ArrayList<People> mPeopleArray;
    private RecyclerView rvPeople;
    private RecyclerView rvConversations;
    /**
     * Index of the current speaker; it starts at the first person, who is marked selected in
     * onCreate before the adapter is built.
     */
    private int peoplePositionInArray = 0;

    /**
     * Stays -1 until the first speaker change, which tells onCategoryClick that the default first
     * person is the one to deselect.
     */
    private int mLastPosition = -1;

    private ChatAdapter mChatAdapter;
    private EditText editAddConversation;

    private ArrayList<Chat> mArrayListChat = new ArrayList<Chat>();


    public View CoinInclude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CoinInclude = findViewById(R.id.CoinInclude);
        CoinInclude.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_conversation));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editAddConversation = (EditText) findViewById(R.id.editConversation);

        findViewById(R.id.rvCategories).setVisibility(View.VISIBLE);
        findViewById(R.id.llAdd).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.GONE);

        // Reads the People list AddPeopleActivity put under this key; its first entry is used
        // right away, so the list must not be empty.
        mPeopleArray = (ArrayList<People>) getIntent().getSerializableExtra("peopleArrayList");

        // Add People Array to recyclerview Adapter
        mPeopleArray.get(peoplePositionInArray).setSelected(true);
        rvPeople = (RecyclerView) findViewById(R.id.rvCategories);
        rvPeople.setHasFixedSize(true);
        rvPeople.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCategoryAdapter = new CategoryAdapter(this, mPeopleArray);
        mCategoryAdapter.setOnItemClickListener(this);
        rvPeople.setAdapter(mCategoryAdapter);

        btnAddConv = (Button) findViewById(R.id.btnAddConv);

        rvConversations = (RecyclerView) findViewById(R.id.rvConversations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(layoutManager);
        rvConversations.setHasFixedSize(true);
        // The adapter shares mArrayListChat, so adding to that list and notifying is enough to
        // show a new line.
        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);

        btnAddConv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to 99 lines can be added; once 99 exist, further taps show an alert instead.
                if (mArrayListChat.size() < 99) {
                    if (validateComment()) {
                        try {
                            // The message is trimmed and the speaker's stored name is decoded,
                            // e.g. "Person%201" becomes "Person 1", so Chat holds readable names.
                            mArrayListChat.add(new Chat("0", editAddConversation.getText().toString().trim(), URLDecoder.decode(mPeopleArray.get(peoplePositionInArray).getFullname(), "UTF-8"), mPeopleArray.get(peoplePositionInArray).getColor()));
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                        editAddConversation.setText("");

                        // The whole list is redrawn and then scrolled toward its end so the newest
                        // line comes into view.
                        mChatAdapter.notifyDataSetChanged();
                        rvConversations.smoothScrollToPosition(rvConversations.getAdapter().getItemCount());
                    }
                } else {
                    Utils.alert(getString(R.string.exceed_conversation_limit), CreateConversationActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_conversation, menu);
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
                // Proceed does nothing while no lines have been added.
                if (mArrayListChat.size() > 0) {
                    //Generate Json for conversations
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray();
                        for (int i = 0; i < mArrayListChat.size(); i++) {
                            JSONObject inner_obj = new JSONObject();
                            inner_obj.put("person", mArrayListChat.get(i).getFullname());
                            // Messages are URL-encoded with spaces as %20, e.g. "hi there" becomes
                            // "hi%20there", while names and colours go in as stored in each Chat.
                            inner_obj.put("message", URLEncoder.encode(mArrayListChat.get(i).getText(), "UTF-8").replace("+", "%20"));
                            inner_obj.put("color", mArrayListChat.get(i).getColor());
                            jsonArray.put(inner_obj);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // generate jsonarray for people
                    try {
                        JsonArray jsonPeopleArray = new JsonArray();
                        for (int i = 0; i < mPeopleArray.size(); i++) {
                            jsonPeopleArray.add(new JsonPrimitive(mArrayListChat.get(i).getFullname()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Intent intent = new Intent(this, ShowConversationActivity.class);
                    intent.putExtra("conversation_json", jsonArray.toString());
                    startActivity(intent);
                    // Finishing removes this screen, so backing out of the shown conversation does
                    // not return here.
                    finish();
                }
                break;
        }
        // Every menu item is reported as handled, including ones matched by neither case.
        return true;
    }

    @Override
    public void onCategoryClick(CategoryAdapter.CategoryViewHolder viewHolder, int position) {
        // Tapping the person who is already selected does nothing.
        if (!mPeopleArray.get(position).isSelected()) {
            peoplePositionInArray = position;
            // Before any change the selected person is index 0, set in onCreate, so that flag is
            // cleared; e.g. tapping 2 first clears 0, then tapping 1 clears 2.
            if (mLastPosition != -1) {
                mPeopleArray.get(mLastPosition).setSelected(false);                // change the state of previous selected.
            } else {
                mPeopleArray.get(0).setSelected(false);
            }
            mPeopleArray.get(position).setSelected(true);                    // set source in new position selected
            mLastPosition = position;                                            // set postion of selected row

            // A full redraw updates both the old and the new speaker's colour and arrow.
            mCategoryAdapter.notifyDataSetChanged();                                    // notify changes
        }
    }

    private boolean validateComment() {
        // An empty field and text that Utils.isWhitespace flags both shake the add button and
        // reject the line.
        if (TextUtils.isEmpty(editAddConversation.getText())) {
            btnAddConv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        } else if (Utils.isWhitespace(editAddConversation.getText().toString())) {
            btnAddConv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        } else {
            return true;
        }
    }
}
