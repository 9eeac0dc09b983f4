/*
 * Shows one message in a list header with its comments below it, lets the user post a comment, and
 * opens a chat with the message's author. The header is filled either from a push payload (JSON
 * under "com.parse.Data") or from individual intent extras with the same field names. Both paths
 * build mMessage as an id-only pointer from "messageId". updateComments loads that message's
 * comments newest first. When any comments come back, it swaps mMessage for the full message
 * included with the first comment, and that message supplies the comment count and the author that
 * clickChat uses. A successful post subscribes the device to a push channel for this message and
 * user, then reloads.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.PushService;
import com.parse.SaveCallback;
import com.ralveto.lexicast.parse.MyParseComment;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;
import com.ralveto.lexicast.views.CommentArrayAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {
    //region Instance Variables
    private ListView mList;
    private EditText mCommentText;
    private CommentArrayAdapter mCommentAdapter;
    /**
     * This starts as an id-only pointer and is replaced by a fully loaded message once a reload
     * returns at least one comment.
     */
    private MyParseMessage mMessage;
    private ProgressDialog mSpinner;
    /**
     * This flag stops a refresh that arrives during a running query from starting a second query.
     * The query callback clears it.
     */
    private boolean mSearching;
    /**
     * The count label sits inside the header and is kept here so that each reload can rewrite it.
     */
    private TextView mNumComments;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        mList = (ListView) findViewById(R.id.listView);
        mCommentText = (EditText) findViewById(R.id.editText);

        // Configure spinner!
        mSpinner = new ProgressDialog(this);
        mSpinner.setMessage("Please wait...");
        mSpinner.setCancelable(false);

        // Configure header.
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.comment_original_message, null);
        mNumComments = (TextView) header.findViewById(R.id.message_num_comments);
        TextView headerAuthor = (TextView) header.findViewById(R.id.message_author);
        TextView headerMessage = (TextView) header.findViewById(R.id.message_message);
        TextView headerAge = (TextView) header.findViewById(R.id.message_age);
        TextView headerAvatar = (TextView) header.findViewById(R.id.message_avatar);
        // The avatar is shown as text in the shared typeface loaded in Lexicast at startup.
        headerAvatar.setTypeface(Toolbox.LexiTypeface);
        headerAvatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (getIntent().hasExtra("com.parse.Data")) {
            // This is from a push notification.
            Log.d("Comment", "This is a push notification!");
            try {
                JSONObject alertData = new JSONObject(getIntent().getStringExtra("com.parse.Data"));
                Log.d("Comment", alertData.toString());
                headerAvatar.setText(alertData.getString("messageAvatar"));
                // In the push path a missing colour throws JSONException and closes the screen.
                // The extras path below falls back to colour 0 instead.
                headerAvatar.setTextColor(alertData.getInt("messageAvatarColor"));
                headerAuthor.setText(alertData.getString("messageAuthor"));
                headerMessage.setText(alertData.getString("messageMessage"));
                headerAge.setText(alertData.getString("messageAge"));
                mMessage = ParseObject.createWithoutData(MyParseMessage.class, alertData.getString("messageId"));

                // Determine if this is me!
                String author = alertData.getString("messageAuthor");
                MyParseUser currentUser = (MyParseUser) ParseUser.getCurrentUser();
                String currentUserName = currentUser.getVisibleName();
                // The match is on visible name. When the author's name equals the current user's
                // name, the chat button in the header is hidden.
                if (author.equals(currentUserName)) {
                    header.findViewById(R.id.chat_btn).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Toast.makeText(this, "Failed to download comment info", Toast.LENGTH_SHORT).show();
                finish();
                // The return keeps the header from being added and the query from running with a
                // null mMessage.
                return;
            }
        } else {
            headerAvatar.setText(getIntent().getStringExtra("messageAvatar"));
            headerAvatar.setTextColor(getIntent().getIntExtra("messageAvatarColor", 0));
            headerAuthor.setText(getIntent().getStringExtra("messageAuthor"));
            headerMessage.setText(getIntent().getStringExtra("messageMessage"));
            headerAge.setText(getIntent().getStringExtra("messageAge"));
            mMessage = ParseObject.createWithoutData(MyParseMessage.class, getIntent().getStringExtra("messageId"));

            // Determine if this is me!
            String author = getIntent().getStringExtra("messageAuthor");
            MyParseUser currentUser = (MyParseUser) ParseUser.getCurrentUser();
            String currentUserName = currentUser.getVisibleName();
            if (author.equals(currentUserName)) {
                header.findViewById(R.id.chat_btn).setVisibility(View.GONE);
            }
        }
        // The header is added before any adapter is set, which older ListView versions require.
        mList.addHeaderView(header);
        updateComments();
    }

    //region Comment Methods
    private void updateComments() {
        if (!mSearching) {
            mSearching = true;
            // clickSend may already have shown the spinner, so show is called only when it is not
            // already visible.
            if (!mSpinner.isShowing()) {
                mSpinner.show();
            }
            ParseQuery<MyParseComment> commentQuery = ParseQuery.getQuery(MyParseComment.class);
            commentQuery.whereEqualTo("message", mMessage);
            commentQuery.include("user");
            // Each comment arrives with its full author and message objects, newest first.
            commentQuery.include("message");
            commentQuery.orderByDescending("createdAt");
            commentQuery.findInBackground(new FindCallback<MyParseComment>() {
                @Override
                public void done(List<MyParseComment> myParseComments, ParseException e) {
                    mSearching = false;
                    mSpinner.dismiss();
                    if (e != null) {
                        Toast.makeText(CommentActivity.this, "Failed to load messages", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new adapter replaces the old one on every reload, and the header view
                        // stays attached to the list.
                        mList.setAdapter(new CommentArrayAdapter(CommentActivity.this, myParseComments));

                        if (myParseComments.size() > 0) {
                            // Every comment here points to the same message, so the copy included
                            // with the first comment replaces the pointer. The label shows that
                            // message's stored count, not the list size.
                            mMessage = myParseComments.get(0).getMessage();
                            mNumComments.setText(" - " + mMessage.getNumComments() + " comments");
                        } else {
                            // With no comments the message is never loaded, so the label is set to
                            // zero and mMessage stays a pointer.
                            mNumComments.setText(" - 0 comments");
                        }
                    }
                }
            });
        }
    }

    public void clickChat(View v) {
        Intent chat = new Intent(this, ChatActivity.class);
        // The other user's id is passed on from this screen's own intent. A push carries none, so
        // the author of the message loaded with its comments is taken.
        String userId = getIntent().getStringExtra("userId");
        if (userId == null && mMessage.getUser() != null) {
            userId = mMessage.getUser().getObjectId();
        }
        chat.putExtra("userId", userId);
        startActivity(chat);
    }

    public void clickSend(View v) {
        String newComment = mCommentText.getText().toString();
        // Empty text does nothing.
        if (newComment.length() > 0) {
            mSpinner.show();
            MyParseComment toPost = new MyParseComment(mMessage, newComment);
            toPost.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        // Failed!
                        Toast.makeText(CommentActivity.this, "Failed to send message", Toast.LENGTH_SHORT).show();
                        mSpinner.dismiss();
                    } else {
                        // Register subscription!!!!!
                        MyParseUser currentUser = (MyParseUser)ParseUser.getCurrentUser();
                        // For example, message id abc and user id xyz give the channel name
                        // comment_abc_xyz.
                        String newSubscription = "comment_" + mMessage.getObjectId() + "_" + currentUser.getObjectId();
                        currentUser.putSubscription(newSubscription);
                        // The channel is also recorded on the user, and that record is saved
                        // without a callback, so a failure there is not shown.
                        currentUser.saveInBackground(null);
                        // The device subscribes only when it lacks the channel. Pushes on this
                        // channel open CommentActivity.
                        if (!PushService.getSubscriptions(CommentActivity.this).contains(newSubscription)) {
                            PushService.subscribe(CommentActivity.this, newSubscription, CommentActivity.class);
                        }

                        // Success!
                        mCommentText.setText("");
                        mCommentText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
                        // The reload refreshes the list and also dismisses the spinner shown when
                        // the send began.
                        updateComments();
                    }
                }
            });
        }
    }
    //endregion

    //region Activity Lifecycles
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.comment, menu);
        return true;
    }
    //endregion

    //region Menu
    public void clickRefresh(MenuItem item) {
        // This does nothing while a query is already running, because of the mSearching guard.
        updateComments();
    }
    //endregion
}
