/*
 * Composes a text message and publishes it as a MyParseMessage at the location and range index
 * passed in by the launching intent. onCreate reads those extras, styles the three range buttons
 * and the text box, and paints the current selection. clickRange changes the selected index and
 * repaints the buttons through setRangeColor. clickSend saves the message in the background, then
 * records a comment subscription on the current user, subscribes to push on that channel and
 * finishes with a result code that encodes the range.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.PushService;
import com.parse.SaveCallback;
import com.ralveto.lexicast.parse.MyParseMessage;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

public class NewMessageActivity extends Activity {
    /**
     * Button ids in range-index order, so position i here matches the tag value clickRange parses
     * and the index used into Toolbox.RANGE_COLORS and Toolbox.RANGE_RANGES.
     */
    private final int[] RANGE_BUTTON_IDS = {R.id.longRangeButton, R.id.mediumRangeButton, R.id.shortRangeButton};
    private Button mLongButton;
    private Button mMediumButton;
    private Button mShortButton;

    /**
     * Index 0 to 2 of the chosen range; it stays 0 (the long-range button) when the intent has no
     * "selectedRange" extra.
     */
    private int mSelectedRange = 0;
    private double mCurrentLatitude = 0;
    private double mCurrentLongitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        mSelectedRange = getIntent().getIntExtra("selectedRange", 0);
        mCurrentLatitude = getIntent().getDoubleExtra("currentLatitude", 0);
        mCurrentLongitude = getIntent().getDoubleExtra("currentLongitude", 0);
        // A zero coordinate is taken to mean the location is unknown; the dialog can only be
        // closed through its button, which ends the activity, and the rest of onCreate still runs
        // meanwhile.
        if (mCurrentLatitude == 0 || mCurrentLongitude == 0) {
            new AlertDialog.Builder(this)
                    .setMessage("There's been an issue with obtaining your location, sorry!")
                    .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        mLongButton = (Button) findViewById(R.id.longRangeButton);
        mMediumButton = (Button) findViewById(R.id.mediumRangeButton);
        mShortButton = (Button) findViewById(R.id.shortRangeButton);

        for (Button b : new Button[] {mLongButton, mMediumButton, mShortButton}) {
            b.setTypeface(Toolbox.LexiTypeface);
            b.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        EditText editText = (EditText) findViewById(R.id.newMessageText);
        // Together with the next line this lets the message wrap onto as many lines as it needs
        // instead of scrolling sideways.
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(Integer.MAX_VALUE);

        // Paints the buttons for the range that came in with the intent.
        setRangeColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditText messageView = (EditText) findViewById(R.id.newMessageText);
        // The message box regains focus each time the screen returns to the foreground.
        messageView.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_message, menu);
        return true;
    }

    /**
     * Called from the menu item, and empty text does nothing without any feedback. The spinner
     * blocks input until the save callback dismisses it; on failure only a toast is shown and the
     * screen stays open so the user can try again.
     */
    public void clickSend(MenuItem view) {
        EditText messageView = (EditText) findViewById(R.id.newMessageText);
        String message = messageView.getText().toString();
        if (message.length() > 0) {
            // The range index picks the distance from Toolbox.RANGE_RANGES, and the constructor
            // tags the message with the current user.
            final MyParseMessage newMessage = new MyParseMessage(message, new ParseGeoPoint(mCurrentLatitude, mCurrentLongitude), Toolbox.RANGE_RANGES[mSelectedRange]);
            final ProgressDialog spinner = new ProgressDialog(this);
            spinner.setMessage("Please wait...");
            spinner.setCancelable(false);
            spinner.show();
            newMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    spinner.dismiss();
                    if (e != null) {
                        Toast.makeText(NewMessageActivity.this, "Failed to send message!", Toast.LENGTH_SHORT).show();
                    } else {
                        MyParseUser currentUser = (MyParseUser) ParseUser.getCurrentUser();
                        // The channel name joins the message id and the user id, so message "abc"
                        // by user "u1" gives "comment_abc_u1"; the message id exists only after a
                        // successful save, which is why this runs inside the callback.
                        String newSubscription = "comment_" + newMessage.getObjectId() + "_" + currentUser.getObjectId();
                        // putSubscription skips names already stored, and the user save that
                        // follows has no callback, so its outcome is not checked.
                        currentUser.putSubscription(newSubscription);
                        currentUser.saveInBackground(null);

                        // subscribe to comments on my message
                        if (!PushService.getSubscriptions(NewMessageActivity.this).contains(newMessage.getObjectId())) {
                            PushService.subscribe(NewMessageActivity.this, newSubscription, CommentActivity.class);
                        }

                        // The result code carries the range index, so the short range (index 2)
                        // returns 9002 and the caller can subtract 9000 to recover it.
                        setResult(9000 + mSelectedRange);
                        finish();
                    }
                }
            });
        }
    }

    public void clickRange(View view) {
        // Each range button's tag holds its index as text, for example "1" on the medium button.
        mSelectedRange = Integer.parseInt(view.getTag().toString());
        setRangeColor();
    }

    /**
     * The selected button is filled with its range colour and white text. The others are white
     * with grey text.
     */
    private void setRangeColor() {
        for (int i = 0; i < RANGE_BUTTON_IDS.length; i++) {
            Button rangeButton = (Button) findViewById(RANGE_BUTTON_IDS[i]);
            // The selected button takes the colour at the same index, so index 1 paints the medium
            // button with Toolbox.RANGE_COLORS[1].
            rangeButton.setBackgroundColor(i == mSelectedRange ? Toolbox.RANGE_COLORS[mSelectedRange] : Color.WHITE);
            rangeButton.setTextColor(i == mSelectedRange ? Color.WHITE : Color.GRAY);
        }
    }

}
