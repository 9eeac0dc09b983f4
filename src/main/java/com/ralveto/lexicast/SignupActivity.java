/*
 * Registers a new account. While the keyboard is up and a form field has focus the logo is hidden,
 * giving the form more room. clickShowHide toggles password masking, and clickSignup validates the
 * three fields in order, then signs the user up in the background behind a non-cancelable progress
 * dialog. On success it opens MessagesActivity; clickLogin just closes this screen and returns to
 * whatever launched it.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.parse.ParseException;
import com.parse.SignUpCallback;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.views.ResizingRelativeLayout;

import java.util.Locale;

public class SignupActivity extends Activity {

    /**
     * Set in onCreate and read by the click handlers and by the keyboard listener.
     */
    EditText passwordText;
    EditText emailText;
    EditText usernameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        passwordText = (EditText) findViewById(R.id.password);
        emailText = (EditText) findViewById(R.id.email);
        usernameText = (EditText) findViewById(R.id.username);
        // A password input type switches the field to a monospace face, so the default typeface is
        // set again to match the other fields.
        passwordText.setTypeface(Typeface.DEFAULT);

        final ImageView logo = (ImageView) findViewById(R.id.signupLogo);
        ResizingRelativeLayout layout = (ResizingRelativeLayout) findViewById(R.id.mainLayout);
        layout.setOnKeyboardListener(new ResizingRelativeLayout.ResizingKeyboardListener() {
            @Override
            public void onKeyboardUp() {
                Log.d("signup", "keyboard up");
                // The logo is hidden only when one of the three fields has focus, and it comes
                // back whenever the keyboard goes down.
                if (usernameText.hasFocus() || passwordText.hasFocus() || emailText.hasFocus()) {
                    logo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardDown() {
                Log.d("signup", "keyboard down");
                logo.setVisibility(View.VISIBLE);
            }
        });
    }

    public void clickShowHide(View view) {
        Button showHide = (Button) view;
        // When the password variation bit is set, the text is currently masked.
        if ((passwordText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            // Plain text class reveals the password; the cursor is then put back at the end of the
            // text.
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordText.setSelection(passwordText.getText().length());
            showHide.setText("hide password");
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Switching back to the password variation changes the typeface again, so the default
            // is re-applied here.
            passwordText.setTypeface(Typeface.DEFAULT);
            passwordText.setSelection(passwordText.getText().length());
            showHide.setText("show password");
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty username, empty email, then a
     * password shorter than 6 characters (so "abc12", with 5, is rejected). The progress dialog is
     * built up front but shown only once every check passes.
     */
    public void clickSignup(View view) {
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        String email = emailText.getText().toString();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Verifying...");
        dialog.setCancelable(false);

        if (username.length() < 1) {
            new AlertDialog.Builder(this).setMessage("Please enter a username").setNeutralButton("Okay", null).show();
        } else if (email.length() < 1) {
            new AlertDialog.Builder(this).setMessage("Please enter an email address").setNeutralButton("Okay", null).show();
        } else if (password.length() < 6) {
            new AlertDialog.Builder(this).setMessage("Password must be at least 6 characters in length").setNeutralButton("Okay", null).show();
        } else {
            SignUpCallback callback = new SignUpCallback() {
                @Override
                public void done(ParseException ex) {
                    dialog.dismiss();
                    if (ex == null) { // on success, go to the list of messages
                        startActivity(new Intent(SignupActivity.this, MessagesActivity.class));
                    } else {
                        // The error text from the Parse exception is shown unchanged.
                        new AlertDialog.Builder(SignupActivity.this)
                                .setTitle("Failed to signup")
                                .setMessage(ex.getMessage())
                                .show();
                    }
                }
            };

            // The lowercased username, using the US locale so "Anna" becomes "anna", is the login
            // name, while the text as typed is kept as visibleName for display.
            MyParseUser newUser = new MyParseUser(email, username.toLowerCase(Locale.US), password, username);
            dialog.show();
            newUser.signUpInBackground(callback);
        }
    }

    /**
     * Closes this screen and returns to the one that started sign-up.
     */
    public void clickLogin(View view) {
        finish();
    }


}
