/*
 * Chooses the first real screen at launch. It installs a cookie manager, reads the saved session
 * id and last login time from private preferences, and passes the cookie id and application
 * context to GlobalData. A saved session with a network connection is checked with the server, and
 * the reply picks the main or login screen. A saved session without a network opens the main
 * screen in offline mode, but only if the last login was under 12 hours ago. Otherwise the login
 * screen opens. Every branch that starts another screen also finishes this one.
 */
package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.bridenor.accesspoints.network.BrideNorApiException;
import com.bridenor.accesspoints.network.BrideNorApiRequest;
import com.bridenor.accesspoints.network.BrideNorApiRequestFactory;
import com.bridenor.accesspoints.network.BrideNorHttpCallback;
import com.bridenor.accesspoints.network.BrideNorHttpRequest;
import com.bridenor.accesspoints.network.BrideNorTextApiCallback;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SplashScreenActivity extends Activity {

	protected GlobalData gdata;
	CookieManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);

		
		//set up cookies
		manager = new CookieManager();
		// CookieHandler.setDefault is process-wide, so later HTTP requests that use the default
		// handler share these cookies.
		CookieHandler.setDefault(manager);

		//check for saved credentials
		SharedPreferences settings = getSharedPreferences(GlobalData.getSessionPreferencesFilename(), MODE_PRIVATE);
		// "bridenor" marks that no session is saved; the branches below test for it.
		String sessionID = settings.getString("sessionID", "bridenor");
		// When no time is stored, the default still parses, so the check below runs without a
		// ParseException.
		String lastLogin = settings.getString("lastlogin", "2000-01-01 00:00:00");
		
		boolean sessionTimeValid = false;
		
		try {
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	        Date loginDate = formatter.parse(lastLogin);
	        
	        Calendar loginTime = Calendar.getInstance();
	        loginTime.setTime(loginDate);
	        // Sets the offline window; for a login at 09:00, currentTime.before(loginTime) holds
	        // until 21:00.
	        loginTime.add(Calendar.HOUR, 12);
	        
	        Calendar currentTime = Calendar.getInstance();
	        
	        if (currentTime.before(loginTime)) {
	        	sessionTimeValid = true;
	        }
		}
		catch (ParseException e) {
			// A parse failure leaves sessionTimeValid false, so the offline branch cannot be
			// taken.
			e.printStackTrace();
		}

		GlobalData.setCookieID(sessionID);
		gdata = GlobalData.getInstance();

		Context context = getApplicationContext();

		// The application context outlives this activity, which finishes on every branch that
		// opens another screen.
		gdata.setContext(context);
		
		// The network check comes first, so a saved session with a connection always goes to the
		// server, whatever its age. Offline entry needs both no network and a recent login.
		if (!sessionID.equals("bridenor") && isNetworkAvailable()) {
			System.out.println("session validating");
			
			validateSession(sessionID);
		}
		else if (!sessionID.equals("bridenor") && !isNetworkAvailable() && sessionTimeValid){
			System.out.println("offline mode");
			
			offlineSession();
		}
		else {
			System.out.println("login");
			
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns null when there is no active network, which the check below handles.
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null
	    // otherwise check if we are connected
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    } 
	    return false;
	}
	
	private void offlineSession() {
			// The offline flag is set before MainActivity starts.
			GlobalData.getInstance().setOfflineMode(true);
			
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
	}
	
	/**
	 * Performs a request against the server to validate a user session.
	 * 
	 * @param sesID
	 *          The id of the session to be validated
	 */
	private void validateSession(String sesID)
	{
		GlobalData.setCookieID(sesID);
		// Clears any offline flag, as this path talks to the server.
		gdata.setOfflineMode(false);
		
		GlobalData gdata = GlobalData.getInstance();

		BrideNorApiRequest request;
		try {
			request = BrideNorApiRequestFactory.validateRequest();

			BrideNorHttpCallback callback = new BrideNorTextApiCallback(request) {
				@Override
				public void method(BrideNorHttpRequest request, Object array)
				{				
					System.out.println("session validate payload " + array);
					
					// Only the exact text "1" counts as a valid session; any other payload sends
					// the user to login.
					if (array.equals("1")) {
						Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
						SplashScreenActivity.this.startActivity(intent);
						SplashScreenActivity.this.finish();
					}
					else {
						Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
						SplashScreenActivity.this.startActivity(intent);
						SplashScreenActivity.this.finish();
					}
				}
			};

			// The answer arrives later through the callback, and this screen stays open until it
			// does.
			gdata.getApiThread().queueApiRequest(request, callback);
			
			
		} catch (BrideNorApiException e) {
			e.printStackTrace();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_screen, menu);
		return true;
	}

}
