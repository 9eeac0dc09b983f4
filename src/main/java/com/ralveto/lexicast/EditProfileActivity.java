/*
 * Lets the current user pick an avatar and an avatar colour, then saves both to their profile. The
 * profile is fetched when the screen opens, and until that fetch succeeds mUser is null and saving
 * does nothing. The arrow and colour buttons change only local fields and mark the screen dirty.
 * Leaving with changes then offers Save, Cancel or Discard. When the screen is started with
 * "isIncomplete", back and home never leave, so only a successful save closes it.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.tools.Toolbox;

public class EditProfileActivity extends Activity {
    // region [Variables]
    private MyParseUser mUser;
    /**
     * These are working copies that reach mUser only inside updateProfileThenBack, so Discard
     * leaves the user object unchanged.
     */
    private int mCurrentAvatar;
    private int mCurrentAvatarColor;
    private TextView mAvatar;
    /**
     * Any avatar or colour click sets this flag, even one that lands back on the original value.
     */
    private boolean isDirty;
    /**
     * Taken from the "isIncomplete" extra, this flag blocks every exit except a successful save.
     */
    private boolean isIncomplete;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getActionBar().setTitle("Loading...");
        mAvatar = ((TextView) findViewById(R.id.avatar));
        // The avatar stays blank until the fetched profile fills it in.
        mAvatar.setText("");
        mAvatar.setTypeface(Toolbox.LexiTypeface);
        mAvatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Load profile.
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e != null) {
                    // Failed! The title stays "Loading..." and Save does nothing without a profile.
                    new AlertDialog.Builder(EditProfileActivity.this)
                            .setTitle("Whoops!")
                            .setMessage(e.getMessage())
                            .setNeutralButton("Okay", null).show();
                    return;
                }
                mUser = (MyParseUser) parseObject;
                getActionBar().setTitle(mUser.getVisibleName());
                mCurrentAvatar = mUser.getAvatar();
                mCurrentAvatarColor = mUser.getAvatarColor();
                updateAvatar();
            }
        });
        // This runs right after the fetch starts, not after it finishes. Turning off home-as-up
        // removes the other way out for an incomplete profile.
        if (getIntent().getBooleanExtra("isIncomplete", false)) {
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            isIncomplete = true;
        }
    }

    // region Profile Methods
    private void updateAvatar() {
        Log.d("EditProfile", "current avatar: " + mCurrentAvatar);
        // convertAvatar and convertAvatarColor turn the stored numbers into the glyph text and the
        // colour that are displayed.
        mAvatar.setText(MyParseUser.convertAvatar(mCurrentAvatar));
        mAvatar.setTextColor(MyParseUser.convertAvatarColor(mCurrentAvatarColor));
    }

    /**
     * Writes the chosen values into the user and finishes only when the save succeeds; on failure
     * the server message is shown and the screen stays open. Before the profile has loaded it does
     * nothing.
     */
    private void updateProfileThenBack() {
        if (mUser == null) {
            return;
        }
        mUser.setAvatar(mCurrentAvatar);
        mUser.setAvatarColor(mCurrentAvatarColor);
        mUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Failed!
                    new AlertDialog.Builder(EditProfileActivity.this)
                            .setTitle("Whoops!")
                            .setMessage(e.getMessage())
                            .setNeutralButton("Okay", null).show();
                } else {
                    // Success!
                    finish();
                }
            }
        });
    }

    public void clickAvatarColor(View v) {
        isDirty = true;
        // Each colour button carries its colour number as its tag. For example, a tag of "3" sets
        // the colour to 3, and a tag that is not a number throws NumberFormatException.
        mCurrentAvatarColor = Integer.parseInt(v.getTag().toString());
        updateAvatar();
    }

    public void clickPreviousAvatar(View v) {
        isDirty = true;
        mCurrentAvatar--;
        // Wraps backwards: with 20 avatars, going below 0 gives index 19.
        if (mCurrentAvatar < 0) {
            mCurrentAvatar = MyParseUser.avatarMap.size() - 1;
        }
        updateAvatar();
    }

    public void clickNextAvatar(View v) {
        isDirty = true;
        mCurrentAvatar++;
        // Wraps forwards: with 20 avatars, index 20 becomes 0.
        if (mCurrentAvatar >= MyParseUser.avatarMap.size()) {
            mCurrentAvatar = 0;
        }
        updateAvatar();
    }
    // endregion

    // region Menu
    public void clickSave(MenuItem v) {
        updateProfileThenBack();
    }
    // endregion

    // region Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so the incomplete and unsaved-changes checks apply
            // to it as well.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region Activity Lifecycles
    @Override
    public void onBackPressed() {
        // An incomplete profile only gets a reminder, and the screen stays open.
        if (isIncomplete) {
            Toast.makeText(this, "Please save your profile!", Toast.LENGTH_SHORT).show();
        } else if (!isDirty) {
            finish();
        } else {
            (new AlertDialog.Builder(this)).setMessage("Do you wish to save the changes to your profile?")
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Save closes the screen only once the server save succeeds.
                            updateProfileThenBack();
                        }
                    }).setNeutralButton("Cancel", null).setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).show();
        }
    }
    // endregion
}
