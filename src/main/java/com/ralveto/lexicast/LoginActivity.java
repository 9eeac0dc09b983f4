/*
 * Signs a user in against Parse and offers sign-up, username lookup and password reset from one
 * screen. onResume routes the user before the form is used: a pending "welcomeSignup" extra opens
 * sign-up, an existing session goes straight to the messages screen, and otherwise every push
 * channel is dropped. clickLogin and the two "forgot" dialogs each start a background Parse call,
 * show a modal spinner or dialog, and report the outcome in an alert from the callback.
 */
package com.ralveto.lexicast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.PushService;
import com.parse.RequestPasswordResetCallback;
import com.ralveto.lexicast.parse.MyParseUser;
import com.ralveto.lexicast.views.ResizingRelativeLayout;

import java.util.Locale;
import java.util.Set;

public class LoginActivity extends Activity
{
	/**
	 * Username and password inputs, bound in onCreate; clickLogin reads them and clears both after
	 * a successful login.
	 */
	EditText mUsername, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reports the open to Parse analytics with the launching intent.
		ParseAnalytics.trackAppOpened(getIntent());
		setContentView(R.layout.activity_login);

		mPassword = (EditText) findViewById(R.id.password);
		// Sets the password field's typeface explicitly to the platform default.
		mPassword.setTypeface(Typeface.DEFAULT);

		mUsername = (EditText) findViewById(R.id.username);

		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The keyboard's Go action on the password field runs the same path as the login
				// button; returning true consumes it, and other actions fall through to default
				// handling.
				if (EditorInfo.IME_ACTION_GO == actionId)
				{
					clickLogin(null);
					return true;
				}

				return false;
			}
		});

		final ImageView logo = (ImageView) findViewById(R.id.loginLogo);
		ResizingRelativeLayout layout = (ResizingRelativeLayout) findViewById(R.id.mainLayout);
		layout.setOnKeyboardListener(new ResizingRelativeLayout.ResizingKeyboardListener()
		{
			@Override
			public void onKeyboardUp()
			{
				// The logo is hidden only when the keyboard opens for one of the two fields, which
				// gives the form room; any keyboard-down restores it.
				if (mUsername.hasFocus() || mPassword.hasFocus())
					logo.setVisibility(View.GONE);
			}

			@Override
			public void onKeyboardDown()
			{
				logo.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The extra is removed before starting sign-up, so a later resume of this activity does
		// not open sign-up again.
		if (getIntent().getBooleanExtra("welcomeSignup", false))
		{
			getIntent().removeExtra("welcomeSignup");
			startActivity(new Intent(this, SignupActivity.class));
		}
		else if (ParseUser.getCurrentUser() != null)
			startActivity(new Intent(this, MessagesActivity.class));
		else
		{
			// With no session, every current push subscription is dropped, so a signed-out device
			// stops receiving channel pushes.
			Set<String> subs = PushService.getSubscriptions(this);
			for (String sub : subs)
				PushService.unsubscribe(this, sub);
		}
	}

	public void clickLogin(View v)
	{
		// The username is lowercased with a fixed locale, so "Alice" and "alice" sign in as the
		// same account; the password is sent exactly as typed.
		final String username = mUsername.getText().toString().toLowerCase(Locale.US);
		final String password = mPassword.getText().toString();
		final ProgressDialog spinner = new ProgressDialog(this);
		// Not cancelable, so the user cannot start a second login while one is pending; only the
		// callback dismisses it.
		spinner.setCancelable(false);
		spinner.setMessage("Verifying...");
		spinner.show();

		LogInCallback callback = new LogInCallback()
		{
			@Override
			public void done(ParseUser user, ParseException ex)
			{
				// Dismissed before either branch, so the spinner never outlives the request.
				spinner.dismiss();
				if (ex != null)
				{
					AlertDialog.Builder error = new AlertDialog.Builder(
							LoginActivity.this);
					error.setTitle("Failed to login");
					// The alert shows Parse's own error text.
					error.setMessage(ex.getMessage());
					error.setNeutralButton("Okay", null);
					error.show();
				}
				else
				{
					// Fields are cleared only on success, so a failed attempt keeps the input for
					// correction.
					mUsername.setText("");
					mPassword.setText("");

					startActivity(new Intent(LoginActivity.this, MessagesActivity.class));
				}
			}
		};

		ParseUser.logInInBackground(username, password, callback);
	}

	public void clickSignup(View v)
	{
		startActivity(new Intent(this, SignupActivity.class));
	}

	public void clickForgotUsername(View v)
	{
		final EditText emailText = new EditText(this);
		emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailText.setHint("Email address");

		AlertDialog.Builder forgotUsername = new AlertDialog.Builder(this);
		forgotUsername.setTitle("Forgot Username");
		forgotUsername
				.setMessage("Please enter your email and we will notify you if you have an existing username:");
		forgotUsername.setView(emailText);
		forgotUsername.setNegativeButton("Cancel", null);

		// The dialog is shown and its window is set to keep the soft keyboard open, so the user
		// can type the email at once.
		forgotUsername.setPositiveButton("Submit",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Lowercased to match the lowercased form the query compares against.
						final String email = emailText.getText().toString()
								.toLowerCase(Locale.US);
						// An empty email closes the dialog without querying.
						if (email.length() == 0)
							return;

						final ProgressDialog spinner = new ProgressDialog(
								LoginActivity.this);
						spinner.setMessage("Searching...");
						spinner.setCancelable(false);
						spinner.show();

						ParseQuery<MyParseUser> query = new ParseQuery<MyParseUser>(
								MyParseUser.class);
						// Exact match on the email column; only the first matching user is
						// fetched.
						query.whereEqualTo("email", email);
						query.getFirstInBackground(new GetCallback<MyParseUser>()
						{
							@Override
							public void done(MyParseUser parseUser, ParseException e)
							{
								spinner.dismiss();

								// Any query failure, including no match, is reported as no user
								// found; the real message goes to the log.
								if (e != null)
								{
									Log.e("Login", e.getMessage());

									AlertDialog.Builder bad = new AlertDialog.Builder(
											LoginActivity.this);
									bad.setNeutralButton("Okay", null);
									bad.setMessage("No user found with that email");
									bad.show();
								}
								else if (parseUser != null)
								{
									AlertDialog.Builder good = new AlertDialog.Builder(
											LoginActivity.this);
									good.setNeutralButton("Okay", null);
									good.setMessage("Your username is: "
											+ parseUser.getVisibleName());
									good.show();
								}
							}
						});
					}
				}).show().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Focus goes to the dialog's field so the forced keyboard types into it.
		emailText.requestFocus();
	}

	public void clickForgotPassword(View v)
	{
		final EditText emailText = new EditText(this);
		emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailText.setHint("Email address");

		AlertDialog.Builder forgotPassword = new AlertDialog.Builder(this);
		forgotPassword.setTitle("Forgot Password");
		forgotPassword
				.setMessage("Please enter your email below to reset your password:");
		forgotPassword.setView(emailText);
		forgotPassword.setNegativeButton("Cancel", null);

		forgotPassword.setPositiveButton("Submit",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Unlike the username lookup, the email is passed as typed, without
						// lowercasing or an empty check.
						final String email = emailText.getText().toString();

						ParseUser.requestPasswordResetInBackground(email,
								new RequestPasswordResetCallback()
								{
									@Override
									public void done(ParseException e)
									{
										// A failed reset request is reported as an unknown email;
										// success only means Parse accepted the request.
										if (e != null)
										{
											Log.e("Login", e.getMessage());

											AlertDialog.Builder bad = new AlertDialog.Builder(
													LoginActivity.this);
											bad.setMessage("Could not find that email");
											bad.setNeutralButton("Okay", null);
											bad.show();
										}
										else
										{
											AlertDialog.Builder good = new AlertDialog.Builder(
													LoginActivity.this);
											good.setMessage("Please check your email for further instructions");
											good.setNeutralButton("Okay", null);
											good.show();
										}
									}
								});
					}
				}).show().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		emailText.requestFocus();
	}
}
