/*
 * Shows the conversation between the current user and one other user, and lets the current user
 * send new chat messages. The other user comes either from a push payload, which is a JSON string
 * under "com.parse.Data", or from a plain "userId" extra. The chat list is loaded only after that
 * user has been fetched, and the fetch also sets the title. Each send saves a new chat record and
 * then reloads the whole conversation. The spinner that clickSend shows is dismissed either by the
 * send's failure branch or by the reload's callback.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralveto.lexicast.parse.MyParseChat;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.views.ChatArrayAdapter;
import com.ralveto.lexicast.views.CommentArrayAdapter;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {
    //region Instance Variables
    private ListView mList;
    private EditText mNewMessage;
    private CommentArrayAdapter mCommentAdapter;
    private ProgressDialog mSpinner;

    /**
     * The two participants. mOther starts as a pointer that holds only an id, and it is replaced
     * by the fetched user when the background fetch succeeds.
     */
    MyParseUser mOther;
    MyParseUser mMyself;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Configure spinner
        mSpinner = new ProgressDialog(this);
        mSpinner.setMessage("Please wait...");
        // Because it cannot be cancelled, the spinner stays up until a callback in clickSend or
        // updateChat dismisses it.
        mSpinner.setCancelable(false);

        // Configure list and message editor!
        mList = (ListView) findViewById(R.id.listView);
        mList.setDividerHeight(0);
        mNewMessage = (EditText) findViewById(R.id.editText);

        // Determine users!
        mMyself = (MyParseUser) ParseUser.getCurrentUser();
        if (getIntent().hasExtra("com.parse.Data")) {
            // Setup other user from the push notification data.
            try {
                JSONObject alertData = new JSONObject(getIntent().getStringExtra("com.parse.Data"));
                // A malformed payload or a missing userFromId field throws JSONException and goes
                // to the catch below.
                mOther = ParseObject.createWithoutData(MyParseUser.class, alertData.getString("userFromId"));
            } catch (JSONException e) {
                Toast.makeText(this, "Unable to download chat information", Toast.LENGTH_SHORT).show();
                finish();
                // The return stops onCreate from reaching the fetch below while mOther is still
                // null.
                return;
            }
        } else {
            // Setup other user from the intent.
            mOther = ParseObject.createWithoutData(MyParseUser.class, getIntent().getStringExtra("userId"));
        }
        // If the fetch fails, only the dialog is shown and no query runs, so the list stays empty.
        mOther.fetchIfNeededInBackground(new GetCallback<MyParseUser>() {
            @Override
            public void done(MyParseUser myParseUser, ParseException e) {
                if (e != null) {
                    // Failed!
                    (new AlertDialog.Builder(ChatActivity.this)).setMessage("Failed to download chat info")
                            .setNeutralButton("Okay", null).show();
                } else {
                    // Embed!
                    mOther = myParseUser;
                    getActionBar().setTitle("Chat (" + mOther.getVisibleName() + ")");
                    updateChat();
                }
            }
        });
    }

    //region Chat
    private void updateChat() {
        // Create conditions for the messages
        ParseQuery<MyParseChat> pq1 = new ParseQuery<MyParseChat>(MyParseChat.class);
        // pq1 matches messages this user sent to the other user, and pq2 matches messages received
        // from them. or() merges the two directions into one conversation.
        pq1.whereEqualTo("userFrom", mMyself);
        pq1.whereEqualTo("userTo", mOther);
        ParseQuery<MyParseChat> pq2 = new ParseQuery<MyParseChat>(MyParseChat.class);
        pq2.whereEqualTo("userTo", mMyself);
        pq2.whereEqualTo("userFrom", mOther);
        ParseQuery<MyParseChat> chatQuery = ParseQuery.or(Arrays.asList(pq1, pq2));
        chatQuery.orderByAscending("createdAt");
        // Records come back oldest first, so the newest message ends up last, and each record
        // carries its full sender object instead of a bare pointer.
        chatQuery.include("userFrom");

        // Finalize query.
        chatQuery.findInBackground(new FindCallback<MyParseChat>() {
            @Override
            public void done(List<MyParseChat> myParseChats, ParseException e) {
                // Embed results!
                mSpinner.dismiss();
                // The dismiss above runs for both outcomes. On the first load from onCreate the
                // spinner was never shown.
                if (e != null) {
                    (new AlertDialog.Builder(ChatActivity.this)).setMessage("Unable to chat messages")
                            .setNeutralButton("Okay", null).show();
                } else {
                    // A new adapter replaces the old one on every reload, rather than the old one
                    // being updated.
                    mList.setAdapter(new ChatArrayAdapter(ChatActivity.this, myParseChats));
                    // With 5 messages, getCount is 5 and the selection is index 4, the newest
                    // message.
                    mList.setSelection(mList.getCount() - 1); // Scroll to bottom!
                }
            }
        });
    }

    public void clickSend(View v) {
        String newChat = mNewMessage.getText().toString();
        // Empty text sends nothing and leaves the spinner hidden.
        if (newChat.length() > 0) {
            mSpinner.show();
            MyParseChat toPost = new MyParseChat(newChat, mOther);
            toPost.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        // Failed!
                        Toast.makeText(ChatActivity.this, "Failed to send message", Toast.LENGTH_SHORT).show();
                        mSpinner.dismiss();
                    } else {
                        // Success!
                        mNewMessage.setText("");
                        mNewMessage.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Hiding the keyboard through the field's window token, after clearing
                        // focus, returns the screen to reading before the reload.
                        imm.hideSoftInputFromWindow(mNewMessage.getWindowToken(), 0);
                        updateChat();
                    }
                }
            });
        }
    }
    //endregion

    //region Activity Lifecycles
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.chat, menu);
        return true;
    }
    //endregion
}
