package com.bridenor.accesspoints;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Activity for the register page. User enters all details and these get posted to the contact script.
 */
public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must run after setContentView, because findViewById only finds views once the layout is
		// set.
		setFormVariables();
		
	}
	/**
	 * Inflate options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}
	
	/**
	 * When send button is pressed, check form is ok and then send the
	 * details in the background.
	 */
	public void sendPressed(View view){
		if(checkForm()){
			// doInBackground never reads its arguments; this single value only satisfies the
			// execute signature.
			new UserRegisterTask().execute("test");
		}
	}
	/**
	 * These are null until setFormVariables runs in onCreate.
	 */
	EditText fName , fJobTitle, fCompanyName, fEmailAddress, fCompanyAddress, fCompanyPostCode, fPhoneNumber;
	
	/**
	 * Set all the EditText variables from the form.
	 */
	private void setFormVariables(){
		fName = (EditText)findViewById(R.id.editTextFName);
		fJobTitle = (EditText)findViewById(R.id.editTextJob);
		fCompanyName = (EditText)findViewById(R.id.editTextCompanyName);
		fCompanyAddress = (EditText)findViewById(R.id.editTextCompanyAddress);
		fCompanyPostCode = (EditText)findViewById(R.id.editTextComapnyPostCode);
		fEmailAddress = (EditText)findViewById(R.id.editTextEmailAddress);
		fPhoneNumber = (EditText)findViewById(R.id.editTextPhoneNumber);
	}
	/**
	 * Checks the forms to see if any are left empty and displays a toast accordingly.
	 */
	public boolean checkForm(){
		String errorString = "";
		boolean errorCheck = true;
		
		// Every empty field is checked, not only the first, so one toast lists all missing
		// entries.
		if(fName.getText().length()==0){
			errorString = errorString + "No name present. \n";
			errorCheck = false;
		}
		if(fJobTitle.getText().length()==0){
			errorString = errorString + "No job title present. \n";
			errorCheck = false;
		}
		if(fCompanyName.getText().length()==0){
			errorString = errorString + "No company name present. \n";
			errorCheck = false;
		}
		if(fCompanyAddress.getText().length()==0){
			errorString = errorString + "No company address present. \n";
			errorCheck = false;
		}
		if(fCompanyPostCode.getText().length()==0){
			errorString = errorString + "No company post code present. \n";
			errorCheck = false;
		}
		if(fEmailAddress.getText().length()==0){
			errorString = errorString + "No email address present. \n";
			errorCheck = false;
		}
		if(fPhoneNumber.getText().length()==0){
			errorString = errorString + "No phone number present. \n";
			errorCheck = false;
		}
		
		// The toast is shown only when at least one field was empty.
		if(errorCheck == false){
			Toast.makeText(this,errorString,Toast.LENGTH_LONG).show();
		}
		return errorCheck;
		
	}
	/**
	 * Cancel button pressed - send user back to login page.
	 */
	public void cancelPressed(View view){
		Intent intent = new Intent(this,  LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Task that posts the registration details to the contact script.
	 */
	public class UserRegisterTask extends AsyncTask<String, String, String> {
	    @Override
	    protected String doInBackground(String... uri) {
	        String result = null;
	        if(checkForm()){
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(System.getProperty("contact.url", "https://scripts.company.example/contact.php"));
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            nameValuePairs.add(new BasicNameValuePair("type", "Access Point App - Request Access"));
		            nameValuePairs.add(new BasicNameValuePair("product", "Access Point App"));
		            nameValuePairs.add(new BasicNameValuePair("name", fName.getText().toString()));
		            nameValuePairs.add(new BasicNameValuePair("job_title", fJobTitle.getText().toString()));
		            // Address details are packed into the one "company" field, comma-separated:
		            // name "X", address "Y" and post code "Z" are sent as "X,Y,Z".
		            nameValuePairs.add(new BasicNameValuePair("company", fCompanyName.getText().toString()
		            		+","+fCompanyAddress.getText().toString()+","+fCompanyPostCode.getText().toString()));
		            nameValuePairs.add(new BasicNameValuePair("email", fEmailAddress.getText().toString()));
		            nameValuePairs.add(new BasicNameValuePair("telephone", fPhoneNumber.getText().toString()));

		            // Sent as a URL-encoded form body.
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            // Execute HTTP Post Request
		            HttpResponse response = httpclient.execute(httppost);
		            EntityUtils.consume(response.getEntity());
		            // Any answer but an error status means the details arrived
		            if (response.getStatusLine().getStatusCode() < 400) {
		            	result = "sent";
		            }
		        } catch (ClientProtocolException e) {
		            
		        } catch (IOException e) {
		        } finally {
		        	httpclient.getConnectionManager().shutdown();
		        }
	        }
	        // null when nothing was sent: the network failed or the script answered an error.
	        return result;
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	if (result == null) {
	    		// The form stays, so the user can send it again.
	    		Toast.makeText(getApplicationContext(),
	    			"Your details could not be sent. Please check your connection and try again."
	    			, Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	Toast.makeText(getApplicationContext(),
	    		      "Thank you for registering with Railpoint. Your login details will be emailed to you shortly."
	    		      , Toast.LENGTH_LONG).show();
	        // cancelPressed ignores its view argument, so null is enough to return to the login
	        // page.
	        cancelPressed(null);
	    }
	    @Override
	    protected void onCancelled() {
	        // A cancelled task also returns the user to the login page.
	        cancelPressed(null);
	    }
	}

}
