/*
 * Plays a stored chat conversation one message at a time while a bound screen-recording service
 * captures the screen, then charges credits and shares the video. onCreate decodes the
 * "conversation_json" extra into a full message list and a shown list that starts with only the
 * first message. The Next button moves through three states: it first asks for screen-capture
 * consent, and onActivityResult starts recording; it then appends one message per tap; once the
 * last message is shown, it stops recording, deducts credits or launches a purchase, and shares.
 * The static fields recordService, mFilePath, mBoughtShare and inAppLaunched are shared with the
 * static deleteFileIfNeeded, which the lifecycle callbacks call to discard a recording that was
 * not paid for.
 */
package com.elraro.android;

import adapter.ChatAdapter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braletix.elraro.CoinConstants;
import com.braletix.elraro.InAppPrefs;
import com.braletix.elraro.SmallMainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.URLDecoder;
import java.util.ArrayList;

import model.Chat;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class ShowConversationActivity extends AppCompatActivity {

    private static final String TAG = ShowConversationActivity.class.getSimpleName();
    /**
     * RECORD_REQUEST_CODE is matched in onActivityResult for the screen-capture consent, and
     * STORAGE_REQUEST_CODE in onRequestPermissionsResult.
     */
    private static final int RECORD_REQUEST_CODE = 101;
    private static final int STORAGE_REQUEST_CODE = 102;

    /**
     * The recording path is static so that the static deleteFileIfNeeded() can reach it, as it
     * reaches the bound service.
     */
    private Context mContext;
    private static String mFilePath;

    MixpanelAPI mixpanel;

    /**
     * Index of the last message on screen; it starts at 0 so the first message is visible as soon
     * as the screen loads.
     */
    private int mLastPosition = 0;

    /**
     * Re-read from shared preferences in onCreate, onRestart, onResume and onPause, so the counter
     * reflects purchases made elsewhere.
     */
    public static Long myCredits;

    public TextView CoinIncludeCounter;

    /**
     * Set to true once credits are deducted for the current recording, so later share taps do not
     * charge again; a new recording resets it to false.
     */
    private static Boolean mBoughtShare = false;

    /**
     * mArrayListChat backs the adapter and grows one message per tap, while mArraydefaultListChat
     * holds every parsed message.
     */
    private ArrayList<Chat> mArrayListChat = new ArrayList<>();
    private ArrayList<Chat> mArraydefaultListChat = new ArrayList<>();
    private ArrayList<String> mArrImages = new ArrayList<>();

    /**
     * Becomes true when the last message is shown, which switches the Next button from advancing
     * to charging and sharing.
     */
    private boolean isProcessed=false;

    private static RecordService recordService;
    private ChatAdapter mChatAdapter;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private Button btnNext;
    private RecyclerView rvConversations;
    private NestedScrollView mNestedScroll;
    private FrameLayout mainFrameLayout;

    /**
     * While true, deleteFileIfNeeded keeps the recording so it survives the pause caused by the
     * purchase screen; reset() clears it on resume and restart.
     */
    public static Boolean inAppLaunched = false;

    View CoinInclude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        CoinInclude=findViewById(R.id.CoinInclude);
        CoinIncludeCounter = (TextView)CoinInclude.findViewById(R.id.creditCounterSmall);
        myCredits= InAppPrefs.getMyCreditsFromSharedPrefs(mContext);
        // A stored value of -1 means no balance exists yet, so the initial credits are granted
        // once and the balance is read again.
        if (myCredits==-1L){
            InAppPrefs.addCreditsToMyCredits(mContext,CoinConstants.INITIAL_CREDITS_AVAILABLE);
            myCredits= InAppPrefs.getMyCreditsFromSharedPrefs(mContext);
            CoinIncludeCounter.setText(String.valueOf(myCredits));
        }
        CoinIncludeCounter.setText(String.valueOf(myCredits));
        Button addMore=(Button)CoinInclude.findViewById(R.id.addmore);
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CoinConstants.DEBUG_MODE){
                    SmallMainActivity.openInAppPurchase(mContext);
                }
            }
        });

        // The returned token is not stored here.
        FirebaseInstanceId.getInstance().getToken();
        Log.d(CoinConstants.TAG, "Refreshed token obtained");

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        //Ask for permissions if not present
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_REQUEST_CODE);
        }

        //Bind to the recording service
        Intent intent = new Intent(this, RecordService.class);
        // recordService stays null until onServiceConnected runs, and that callback also enables
        // btnNext and sets its label.
        bindService(intent, connection, BIND_AUTO_CREATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Chat Stories Video Maker");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rvCategories).setVisibility(View.GONE);
        findViewById(R.id.llAdd).setVisibility(View.GONE);

        mainFrameLayout = (FrameLayout)findViewById(R.id.mainFrameLayout);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);


        rvConversations = (RecyclerView) findViewById(R.id.rvConversations);
        mNestedScroll = (NestedScrollView) this.findViewById(R.id.NestedScrollView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(layoutManager);
        rvConversations.setHasFixedSize(true);


        Bundle bundle = getIntent().getExtras();

        String conversationJson = bundle.getString("conversation_json");

        // Any parse or decode error is only printed, so the lists keep whatever messages were
        // parsed before the failure.
        if (conversationJson != null) {
            try {
                JSONArray convArr = new JSONArray(conversationJson);

                if (convArr.length() > 0) {

                    for (int i = 0; i < convArr.length(); i++) {
                        JSONObject convObj = convArr.getJSONObject(i);

                        //Decoding message and person
                        String message = URLDecoder.decode(convObj.getString("message"), "UTF-8");
                        String name = URLDecoder.decode(convObj.getString("person"), "UTF-8");

                        // The chat id is the message's index as a string, and the color is passed
                        // on without URL decoding.
                        Chat chat = new Chat("" + i, message, name, convObj.getString("color"));

                        // Because mLastPosition is 0 here, only index 0 goes into the shown list;
                        // with three messages, shown is [0] and the full list is [0, 1, 2].
                        if (i <= mLastPosition) {
                            mArrayListChat.add(chat);
                        }

                        mArraydefaultListChat.add(chat);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);

        Utils.createDirectory(ShowConversationActivity.this, "ElraRo");

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CoinInclude.setVisibility(View.INVISIBLE);
                // Branch order matters: while recording and not finished, a tap advances; after
                // the last message, it charges and shares; otherwise it asks for capture consent.
                if (recordService.isRunning() && !isProcessed) {

                    CoinInclude.setVisibility(View.INVISIBLE);

                    // Example: with 3 messages and mLastPosition 1, 1 + 1 < 3, so the index
                    // becomes 2 and message 2 is appended; at index 2 nothing more is added.
                    if (mArraydefaultListChat.size() > 0 && mLastPosition + 1 < mArraydefaultListChat.size()) {
                        mLastPosition = mLastPosition + 1;
                        Utils.setData(ShowConversationActivity.this, "index_completed", String.valueOf(mLastPosition));
                        mArrayListChat.add(mArraydefaultListChat.get(mLastPosition));
                        mChatAdapter.notifyDataSetChanged();
                        // On Lollipop and earlier the NestedScrollView is scrolled to the bottom;
                        // later versions scroll the RecyclerView to the item count.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            mNestedScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        } else {
                            rvConversations.smoothScrollToPosition(
                                    rvConversations.getAdapter().getItemCount());
                        }
                    }

                    //Last Message on screen?
                    if (mLastPosition==mArraydefaultListChat.size()-1) {

                        // With a one-message conversation this is reached on the first tap after
                        // recording starts, because 0 equals 1 - 1.
                        isProcessed = true;
                        //All messages shown; show the credits again
                        CoinInclude.setVisibility(View.VISIBLE);

                        btnNext.setText(R.string.share);
                    }

                } else {
                    if (isProcessed) {
                        //Check credits available
                        CoinInclude.setVisibility(View.VISIBLE);

                        // The cost scales with the full conversation length; for example, five
                        // messages cost five times CREDITS_DECREMENT_PER_USAGE.
                        Integer creditsToDecrement = mArraydefaultListChat.size() * CoinConstants.CREDITS_DECREMENT_PER_USAGE;
                        final Long credits = InAppPrefs.getMyCreditsFromSharedPrefs(mContext);

                        // Recording stops before the credit check, so both the purchase path and
                        // the share path work with a finished file.
                        recordService.stopRecord();
                        //If I don't have enough credits
                        if (creditsToDecrement > credits && !mBoughtShare) {
                            mBoughtShare = false;
                            //Launch in-app purchase activity
                            inAppLaunched = true;
                            // inAppLaunched is set before the purchase screen opens, so the
                            // onPause that follows does not delete the recording.
                            SmallMainActivity.attemptInAppPurchase(mContext);

                        } else {
                            //if I've bought this share, then don't deduct credits again.
                            if (!mBoughtShare) {
                                // The stored balance is overwritten with the difference, and the
                                // counter is updated to match without re-reading preferences.
                                final Long newCreditCount=credits-creditsToDecrement;
                                //New count will never be negative number because of the "if" condition above
                                InAppPrefs.updateDefaultSharedPrefs(mContext, "MY_CREDITS_AMOUNT", newCreditCount);
                                CoinIncludeCounter.setText(String.valueOf(newCreditCount));
                                //Mark as bought
                                mBoughtShare = true;
                            }
                            // Reached on the first paid share and on every later tap for the same
                            // recording, with no further deduction.
                            shareIntent(mFilePath, mContext);

                        }
                    } else {


                        // The system consent dialog returns through onActivityResult with
                        // RECORD_REQUEST_CODE.
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
                    }

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbinding, the static recordService reference is still set, so deleteFileIfNeeded
        // can still stop and delete the recording.
        unbindService(connection);
        //If activity is destroyed (not just onPaused), need to delete recording if not launched in-app
        deleteFileIfNeeded();
    }

    /**
     * Deletes the recording only when no purchase screen is open, the recording was not paid for,
     * and the service has connected. It is called from onPause, onBackPressed and onDestroy.
     */
    public static void deleteFileIfNeeded(){
        if (!ShowConversationActivity.inAppLaunched && !mBoughtShare && recordService!=null){
            recordService.stopRecord();
            recordService.deleteRecordedFile(mFilePath);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteFileIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // If consent is refused, nothing changes, and the next tap asks again.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            //Start recording
            mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
            recordService.setMediaProject(mediaProjection);
            // startRecord supplies the path kept in mFilePath, and mBoughtShare is reset so that
            // this new recording is charged.
            mFilePath = recordService.startRecord();
            mBoughtShare = false;
            btnNext.setText(R.string.next);


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST_CODE) {
            // Only the first result is checked because a single permission is requested with this
            // code.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //Storage is required; close the activity without it
                finish();
            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The cast requires the binder to come from the in-process RecordService.
            recordService = ((RecordService.RecordBinder) service).getRecordService();
            // The recording is configured with the full display width, height and density.
            recordService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            btnNext.setEnabled(true);
            btnNext.setText("Start Recording");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public interface OnImageSaveListener {
        void onSuccess();
    }

    private void shareIntent(String path, Context context) {
                // The file comes from RecordService.mFile through the
                // "com.elraro.android.provider" FileProvider authority.
                Uri contentUri = FileProvider.getUriForFile(context, "com.elraro.android.provider", RecordService.mFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void watchVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        intent.setDataAndType(Uri.parse(path), "video/mp4");
        startActivity(intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    public void reset(){
        inAppLaunched=false; //Reset anyways after use
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        reset();
        myCredits= InAppPrefs.getMyCreditsFromSharedPrefs(mContext);
        CoinIncludeCounter.setText(String.valueOf(myCredits));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing inAppLaunched after returning from a purchase makes the recording deletable
        // again on the next pause, unless it has been paid for by then.
        reset();
        myCredits= InAppPrefs.getMyCreditsFromSharedPrefs(mContext);
        CoinIncludeCounter.setText(String.valueOf(myCredits));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen before paying discards the recording; opening the share chooser keeps
        // it, because mBoughtShare is already true by then.
        deleteFileIfNeeded();
        myCredits= InAppPrefs.getMyCreditsFromSharedPrefs(mContext);
        CoinIncludeCounter.setText(String.valueOf(myCredits));
    }

}
