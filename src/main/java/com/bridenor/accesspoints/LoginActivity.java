/*
 * Checks the two fields, queues a login request with GlobalData's API thread and moves the reply
 * onto the UI thread. A reply counts as a login only if its payload is the success text and its
 * Set-Cookie header carries the session cookie. Then the id is stored in the session preferences
 * and in GlobalData, offline mode is cleared and MainActivity replaces this screen. Any other
 * reply keeps the form up with an error on the password field.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bridenor.accesspoints.network.BrideNorApiException;
import com.bridenor.accesspoints.network.BrideNorApiRequest;
import com.bridenor.accesspoints.network.BrideNorApiRequestFactory;
import com.bridenor.accesspoints.network.BrideNorHttpRequest;
import com.bridenor.accesspoints.network.BrideNorTextApiCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Signs the user in against the BrideNor API. A successful login saves the session id and the
 * login time under the keys SplashScreenActivity reads, then opens the main screen.
 */
public class LoginActivity extends Activity {

	private static final String COOKIE_HEADER = "Set-Cookie";
	private static final String COOKIE_NAME = "CAKEPHP=";
	/**
	 * The exact payload text of a successful login. Any other payload, including null, counts as a
	 * failed attempt, since equals is called on this constant.
	 */
	private static final String SUCCESS_STRING = "KEEP";

	private EditText emailView;
	private EditText passwordView;
	private View loginFormView;
	/**
	 * Shown in place of the form while a request is in flight; showProgress always sets the two
	 * views to opposite visibility.
	 */
	private View loginStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		emailView = (EditText) findViewById(R.id.email);
		passwordView = (EditText) findViewById(R.id.password);
		loginFormView = findViewById(R.id.login_form);
		loginStatusView = findViewById(R.id.login_status);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		findViewById(R.id.login_register_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
	}

	/**
	 * Checks that both fields are filled, then sends the credentials. An empty field gets an
	 * error and nothing is sent.
	 */
	public void attemptLogin() {
		emailView.setError(null);
		passwordView.setError(null);
		String email = emailView.getText().toString();
		String password = passwordView.getText().toString();

		View focusView = null;
		// Password is checked before email. When both are empty, both fields get an error, but
		// focus ends on the email field because it is assigned last.
		if (TextUtils.isEmpty(password)) {
			passwordView.setError(getString(R.string.error_field_required));
			focusView = passwordView;
		}
		if (TextUtils.isEmpty(email)) {
			emailView.setError(getString(R.string.error_field_required));
			focusView = emailView;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}

		showProgress(true);
		try {
			// If building or queueing the request throws BrideNorApiException, the catch hides the
			// progress view again so the form can be used.
			BrideNorApiRequest request = BrideNorApiRequestFactory.initRequest(email, password);
			BrideNorTextApiCallback callback = new BrideNorTextApiCallback(request) {
				@Override
				public void method(BrideNorHttpRequest sender, final Object payload) {
					// The header is read here while the callback's connection is at hand. Views
					// may only be touched on the UI thread, hence runOnUiThread.
					final String cookie = getConnection().getHeaderField(COOKIE_HEADER);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginFinished(payload, cookie);
						}
					});
				}
			};
			GlobalData.getInstance().getApiThread().queueApiRequest(request, callback);
		} catch (BrideNorApiException e) {
			showProgress(false);
			e.printStackTrace();
		}
	}

	private void loginFinished(Object payload, String cookie) {
		showProgress(false);
		// All three conditions must hold, so a missing header or one setting another cookie fails
		// the login even when the payload is the success text.
		if (SUCCESS_STRING.equals(payload) && cookie != null && cookie.startsWith(COOKIE_NAME)) {
			// "CAKEPHP=<id>; path=/" keeps only the id
			String sessionID = cookie.substring(COOKIE_NAME.length()).split(";")[0];
			// Locale.ENGLISH keeps the stored time in ASCII digits whatever the device language.
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
			SharedPreferences.Editor editor = getSharedPreferences(GlobalData.getSessionPreferencesFilename(), MODE_PRIVATE).edit();
			editor.putString("sessionID", sessionID);
			editor.putString("lastlogin", now);
			// commit writes synchronously, so both values are saved before MainActivity starts.
			editor.commit();
			GlobalData.setCookieID(sessionID);
			GlobalData.getInstance().setOfflineMode(false);

			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			passwordView.setError(getString(R.string.error_incorrect_password));
			passwordView.requestFocus();
		}
	}

	private void showProgress(boolean show) {
		loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
