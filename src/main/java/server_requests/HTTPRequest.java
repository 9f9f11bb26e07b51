/*
 * Sends GET and POST requests with one shared Apache HttpClient on an AsyncTask and hands the
 * parsed JSON to an HTTPListener on the UI thread. Endpoint URLs are built from baseURL.
 * buildHeaders adds the session cookie when cookieValue is set and always sets a User-Agent. A
 * task gives the listener a JSONObject only for a 200 answer whose body is a JSON object; any
 * other answer or error arrives as null.
 */
package server_requests;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.ecoss_android.directions.DirectionsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequest extends Service{

	private static String baseURL = "http://dev.backend.example/ecoss/";
	// The username and password go in the POST body (postHTTPRequest), not in the address
	public static String loginURL = baseURL + "login/";
	public static String getPacksURL = baseURL + "getPacks";
	public static String refreshPacksURL = baseURL + "resetSyncTime";
	public static String getAppendixAURL = baseURL + "getAppendixA/";
	public static String getAppendixBURL = baseURL + "getAppendixB/";
	public static String getAppendixCURL = baseURL + "getAppendixC/";
	public static String getRT9909URL = baseURL + "getRt9909/";
	public static String getRT3181URL = baseURL + "getRt3181/";
	public static String getHazardsURL = baseURL + "getHazards/";
	public static String getAccessPointData = baseURL + "getAccessEgressPoints/";
	public static String getHospitalData = baseURL + "getNearestHospitals/";
	public static String getPackSectionalDiagrams = baseURL + "getPackSectionalAppendices/";
	public static String getPackSignalDiagrams = baseURL + "getPackSignalDiagrams/";
	public static String getSectionalDiagram = baseURL + "getSectionalAppendix/";
	public static String getSignalDiagram = baseURL + "getSignalDiagram/";
	/**
	 * Can be overridden with the directions.url system property. The default template takes four
	 * %f values: origin latitude and longitude, then destination latitude and longitude.
	 */
	public static String directonsURL = System.getProperty("directions.url", "http://maps.googleapis.com/maps/api/directions/json?origin=%f,%f&destination=%f,%f&sensor=false");
	/**
	 * While this is null or empty, buildHeaders sends no Cookie header.
	 */
	public static String cookieValue = "";
	
	// Post URLs
	public static String AppendixCUploadURL = baseURL + "saveAppendixC/";
	public static String RT9909SubmitURL = baseURL + "saveRT9909/";
	public static String RT3181SubmitURL = baseURL + "saveRT3181/";
	public static String UploadNoteURL = baseURL + "saveDataPackNotes/";
	public static String returnPack = baseURL+ "returnPack/";
	
    /**
     * All tasks share this one client. httpPost and httpGet are overwritten on every call, but
     * each task keeps its own reference to its request.
     */
    protected static HttpClient httpClient = new DefaultHttpClient();
    protected static HttpPost httpPost = null;
    protected static HttpGet httpGet = null;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    public static void getHTTPRequest(String URL, HTTPListener listener)
    {
        httpGet = new HttpGet(URL);
        // Adds the login cookie to the GET request, but not for directions
        if(listener instanceof DirectionsActivity == false) {
        	buildHeaders(httpGet);
        }
    	HTTPTask downloadTask = new HTTPTask(httpGet,
                listener);
        // The string passed to execute is ignored, because doInBackground never reads its
        // parameters.
        downloadTask.execute("");
    }

    public static void postHTTPRequest(String URL, String HTTPKey, HTTPListener listener)
    {
        httpPost = new HttpPost(URL);
        // The body is sent as raw UTF-8 bytes, so the caller must already have form-encoded it,
        // for example "user=a&pass=b". With a null or empty key, the POST goes out with no body
        // and no Content-type.
        if(HTTPKey!=null&&!HTTPKey.isEmpty())
        {
        try
        {
        	ByteArrayEntity se = null;
			se = new ByteArrayEntity(HTTPKey.getBytes("UTF-8"));
			httpPost.setEntity(se);
        } catch( UnsupportedEncodingException e ) {
        	e.printStackTrace();
        } catch( IOException e ) {
        	e.printStackTrace();
        }
        httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
        }
        buildHeaders(httpPost);

        Log.d("http post", httpPost.toString());

        HTTPTask downloadTask = new HTTPTask(httpPost,
                listener);

        downloadTask.execute(HTTPKey);
    }

    public static HttpUriRequest buildHeaders(HttpUriRequest req)
    {
    if(cookieValue!=null&&cookieValue.length()!=0)
        req.addHeader("Cookie", "CAKEPHP="+cookieValue);
        // setHeader replaces any earlier User-Agent, while the cookie is appended with addHeader.
        req.setHeader("User-Agent", "Android");

        return req;
    }

    /**
     * doInBackground runs off the UI thread and onPostExecute runs on it. That is why the listener
     * can touch views.
     */
    private static class HTTPTask extends AsyncTask<String, JSONObject, JSONObject>
    {
        HTTPListener listener;
        HttpUriRequest downloadRequest;

        public HTTPTask(HttpUriRequest request, HTTPListener l)
        {
            listener = l;
            downloadRequest = request;
        }

        @Override
        protected JSONObject doInBackground(String... sUrl)
        {
            try
            {
                HttpResponse response = null;

                response = httpClient.execute(downloadRequest);
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 is parsed. A body that is not a JSON object makes the JSONObject
                // constructor throw, and the catch turns that into null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    InputStream instream = response.getEntity().getContent();
                    String result= IOUtils.toString(instream, HTTP.UTF_8);
                    JSONObject obj = new JSONObject(result);
                    instream.close();
                    return obj;
                }
                // An unread answer keeps the shared client's connection, so it is released here
                EntityUtils.consume(response.getEntity());
            } catch (Exception e) {
                return null;
            }
			return null;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            if(listener != null)
            {
                try
                {
                    listener.callback(result);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                listener = null;
            }
        }
    }
}
