package com.velsavio.applinks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.velsavio.framework.Velsavio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Opens URLs, resolving http(s) ones through App Links meta tags in the background.
 */
public class AppLinksNavigation {
	
	private static String logTag = "MCApplinks";
	private Context context;

	public AppLinksNavigation() 
	{
		context = Velsavio.getActivity();
	}
	
	public AppLinksNavigation(Context context) 
	{
		this.context = context;
	}
	
	/**
	 * Builds the "al_applink_data" bundle: target_url, an optional referer_app_link, version,
	 * user_agent and extras.
	 */
	protected static Bundle createAppLinkData(String targetURL) {

		return createAppLinkData(targetURL, new Bundle());
	}
	
	protected static Bundle createAppLinkData(String targetURL, Bundle extras) {

		return createAppLinkData(targetURL, extras, null, null);

	}
	
	protected static Bundle createAppLinkData(String targetURL, Bundle extras,
			String refererURL, String refererAppName) {

		Bundle appLinkData = new Bundle();

		appLinkData.putString("target_url", targetURL);

		// referer, referer_app_name
		if (refererURL != null && refererAppName != null) {

			Bundle refererAppLink = new Bundle();
			refererAppLink.putString("url", refererURL);
			refererAppLink.putString("app_name", refererAppName);

			appLinkData.putBundle("referer_app_link", refererAppLink);
		}

		// version and user_agent
		appLinkData.putString("version", "1.0");
		appLinkData.putString("user_agent", "MCAppLinks Android 2.0");

		// finally, extras bundle
		appLinkData.putBundle("extras", extras);

		return appLinkData;
	}
	
	public void openURL(String url) 
	{
		openURL(url, new Bundle(), null, null);
	}

	public void openURL(String url, Bundle extras) 
	{
		openURL(url, extras, null, null);
	}

	public void openURL(String url, Bundle extras, String refererURL,
			String refererAppName) 
	{
		// Falls back to the current activity when no context was given; openURL does nothing but
		// log if both are null.
		this.context = (context == null) ?  Velsavio.getActivity() : context;

		if (context == null)
		{
			Log.e(logTag, "Velsavio context NOT INITIALIZED -- cannot openURL");	
		}
		else
		{
			// ok let's go
			resolveAppLink(url, extras, refererURL, refererAppName);
		}
	}
	
	protected void resolveAppLink(String url, Bundle extras) 
	{

		resolveAppLink(url, extras, null, null);

	}

	protected void resolveAppLink(String url, Bundle extras, String refererURL,
			String refererAppName) {

		// if it's already an applink just open it...
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			// directly open it
			Log.w(logTag, "Target url '" + url + "' is not an applink");
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// append extras
			Bundle appLinkData = createAppLinkData(url, extras, refererURL,
					refererAppName);
			// attach as extra
			intent.putExtra("al_applink_data", appLinkData);
			
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(logTag, "No Activity found to handle " + url);
			}
			return;
		}

		// handle applink
		AppLinkBackgroundNavigator task = new AppLinkBackgroundNavigator();
		task.extras = extras;
		task.refererURL = refererURL;
		task.refererAppName = refererAppName;

		task.execute(url);
	}
	
	/**
	 * Fetches the page off the UI thread, parses the al:* meta tags and, in onPostExecute,
	 * launches the chosen intent.
	 */
	class AppLinkBackgroundNavigator extends AsyncTask<String, Void, String> {

		HashMap<String, HashMap<String, String>> appLinksEntries = new HashMap<String, HashMap<String, String>>();

		String originalURL;
		String resolvedURL;
		String htmlContent;
		String contentType;
		Intent resolvedIntent;

		Bundle extras;
		String refererURL;
		String refererAppName;

		/**
		 * For HTTP the error stream is read when getInputStream throws, so an error page body is
		 * still returned; with no body the IOException goes to the caller.
		 */
		private String readFromConnection(URLConnection conn)
				throws IOException {
			InputStream in;
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection httpConnection = (HttpURLConnection) conn;
				try {
					in = conn.getInputStream();
				} catch (Exception e) {
					in = httpConnection.getErrorStream();
					if (in == null) // an error status with no body
						throw new IOException(e);
				}
			} else {
				in = conn.getInputStream();
			}

			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1)
					output.write(buffer, 0, read);

				// Charset comes from the charset= part of Content-Type, for example
				// "text/html; charset=ISO-8859-1" gives "ISO-8859-1", else UTF-8. Content-Encoding
				// names a compression, not a charset.
				String encoding = null;
				// Check for charset from the Content-Type
				String contentTypeHeader = conn.getContentType();
				if (contentTypeHeader != null) {
					for (String str : contentTypeHeader.split(";")) {
						str = str.trim();
						if (str.startsWith("charset=")) {
							encoding = str.substring(8);
							break;
						}
					}
				}
				if (encoding == null) {
					encoding = "UTF-8"; // default charset
				}
				return new String(output.toByteArray(), encoding);
			} finally {
				in.close();
			}
		}
		
		/***
		 * Returns the HTML content located at the URL and also sets the contentType for that content
		 * 
		 * @param url
		 * @return
		 */
		String getHTMLContent(String url) {

			String finalHtml = null;

			URL resourceLocation;
			try
			{
				resourceLocation = new URL(url);
			}
			catch(MalformedURLException e)
			{
				resourceLocation = null; //skips the loop if the URL could not be created.
				Log.e(logTag, "Failed to resolve URL: " + url);
				e.printStackTrace();
			}
			
			URLConnection conn = null;
			
			try
			{
			    // Follows redirects by hand, since the automatic following does not cross
			    // protocols such as http to https. Any 3xx code loops again with the Location
			    // header, up to 20 hops; past that the last response is read as the page.
			    int redirects = 0;
			    while(resourceLocation != null)
			    {
					conn = resourceLocation.openConnection();
					if ( conn instanceof HttpURLConnection )
					{
						((HttpURLConnection)conn).setInstanceFollowRedirects(true);
					}
					// Asks servers that support it to return App Links meta tags.
					conn.setRequestProperty("Prefer-Html-Meta-Tags", "al");
					
					conn.connect();
		
					//check for redirects.
					resourceLocation = null; //set to null here so its done automatically if loop is not actually redirected.
					if( conn instanceof HttpURLConnection )
					{
						HttpURLConnection httpConn = ((HttpURLConnection) conn);
						if(httpConn.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE && httpConn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
								&& redirects++ < 20)
						{
							resourceLocation = new URL(httpConn.getHeaderField("Location") );
							httpConn.disconnect();
						}
					}
				}
			    
				// Reads whichever connection was opened last, that is the final page after the
				// redirects.
				finalHtml = readFromConnection(conn);
				contentType = conn.getContentType();
			}
			catch (IOException e) {e.printStackTrace();}
			finally
			{
				if( conn instanceof HttpURLConnection )
				{
					((HttpURLConnection) conn).disconnect();
				}
			}
		    
			return finalHtml;

		}

		private static final String META_TAG_PREFIX = "al";
		private static final String ANDROID_TAG = "android";
		private static final String WEB_TAG = "web";

		private static final String PACKAGE_TAG = "package";
		private static final String CLASS_TAG = "class";
		private static final String URL_TAG = "url";
		private static final String APPNAME_TAG = "app_name";
		private static final String FALLBACK_TAG = "should_fallback";

		/***
		 * Parse given html content and return all related <al:*> entries
		 * 
		 * @param htmlContent
		 * @return
		 */
		HashMap<String, HashMap<String, String>> getMetadataFromHTML(
				String htmlContent) {
			
			if( htmlContent==null )
			{
				Log.e( logTag, "Failed to get AppLinks HTML content" );
				return null; //its null when getHTMLContent fails for a given reason.
			}
			
			Document completeHTML = Jsoup.parse(htmlContent);

			Elements metaTags = completeHTML.head().select("meta");
			for (Element tag : metaTags) {
				String prop = tag.attr("property");
				String content = tag.attr("content");

				// Only properties like "al:android:package" count; "al:android" alone and the ios
				// platform are skipped. A later tag with the same key overwrites an earlier one.
				String[] nameComponents = prop.split(":");
				if (!nameComponents[0].equals(META_TAG_PREFIX))
					continue; // skip

				if (nameComponents.length < 3)
					continue; // skip "al" prefix only

				String platformType = nameComponents[1]; // ios, android...
				if (platformType.equals("ios"))
					continue; // skip iOS

				HashMap<String, String> platformData;
				if (appLinksEntries.containsKey(platformType)) {
					platformData = appLinksEntries.get(platformType);
				} else {
					platformData = new HashMap<String, String>();
					appLinksEntries.put(platformType, platformData);
				}

				platformData.put(nameComponents[2], content);
			}

			return appLinksEntries;
		}

		String getWebURL() {

			String finalURL;

			if (!appLinksEntries.containsKey(WEB_TAG)) {
				finalURL = originalURL;
			} else {
				HashMap<String, String> webData = appLinksEntries.get(WEB_TAG);

				// should_fallback "false" means no web intent; a missing web url falls back to the
				// original URL.
				if (webData.containsKey(FALLBACK_TAG)
						&& webData.get(FALLBACK_TAG).equals("false")) {
					return null;
				}

				if (!webData.containsKey(URL_TAG)) {
					finalURL = originalURL;
				} else {
					finalURL = webData.get(URL_TAG);
				}
			}

			return finalURL;
		}

		Intent createWebIntent() {

			Intent intent = null;

			String webURL = getWebURL();

			if (webURL == null) {
				Log.w(logTag,
						"AppLink tags defined for the requested URL state that should not fallback to web -- will not open Web Intent.");
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
				resolvedIntent = intent;
			}

			return intent;
		}

		Intent resolveURL() {

			/*
			 * URL RESOLUTION ORDER: if no android tag or no package in it,
			 * use the web intent. Otherwise build an intent for the package
			 * (and class if given) with the android url or the original url,
			 * and fall back to the web intent if no activity can handle it.
			 */

			String finalURL = null;

			Intent intent = null;

			if (!appLinksEntries.containsKey(ANDROID_TAG)) {
				intent = createWebIntent();
			} else {

				HashMap<String, String> androidData = appLinksEntries
						.get(ANDROID_TAG);

				if (!androidData.containsKey(PACKAGE_TAG)) {

					intent = createWebIntent();

				} else {

					intent = new Intent(Intent.ACTION_VIEW);

					if (androidData.containsKey(URL_TAG)) {
						finalURL = androidData.get(URL_TAG);
					} else {
						finalURL = originalURL;
					}

					intent.setData(Uri.parse(finalURL));

					String packageName = androidData.get(PACKAGE_TAG);
					intent.setPackage(packageName);

					if (androidData.containsKey(CLASS_TAG)) {
						String className = androidData.get(CLASS_TAG);
						intent.setClassName(packageName, className);
					}

					// MATCH_DEFAULT_ONLY limits the match to activities that accept the default
					// category, which is what startActivity needs; with no match the web intent is
					// used.
					PackageManager pm = context.getPackageManager();
					
					// only activities that accept the default category
					ResolveInfo resolveInfo = pm.resolveActivity(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
					
					if (resolveInfo == null) {
						Log.w(logTag,
								"No Activity found to handle Intent "
										+ intent
										+ ".\nCreating Web Intent instead.");
						
						intent = createWebIntent(); // attempt to fall back to web
					} else {
						resolvedIntent = intent;
					}
				}
			}

			return intent;
		}

		@Override
		protected String doInBackground(String... uris) {

			Log.d(logTag,
					"Attempting to resolve AppLink URL in the background ....... ");

			String url = uris[0];

			Log.d(logTag, "Original URL: " + url);

			// save
			originalURL = url;

			// get complete html content + headers for the given URL
			htmlContent = getHTMLContent(url);

			// get metadata entries for given html
			getMetadataFromHTML(htmlContent);

			resolveURL();
			
			// resolvedURL is never assigned, so this returns null; onPostExecute relies on
			// resolvedIntent instead.
			return resolvedURL;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if( resolvedIntent == null)
			{
				Log.e(logTag, "Failed to resolve AppLink and create the navigation intent.");
			}
			else
			{

				// The extras carry the original URL as target_url, not the resolved one.
				Bundle appLinkData = createAppLinkData(originalURL, extras, refererURL, refererAppName);
				
				// attach as extra
				resolvedIntent.putExtra("al_applink_data", appLinkData);
				
				// FINALLY, send it out.
				context.startActivity(resolvedIntent);
			}
		}
	}
	
    public static Bundle jsonToBundle(JSONObject json)
    {
    	Log.d(logTag, "json object ---> " + json);
    	Bundle bundle = new Bundle();
    	Iterator<String> keys = json.keys();
    	while ( keys.hasNext() )
    	{
    		String key = keys.next();
    		try {
				Object val = json.get(key);
	    		if(val instanceof JSONObject)
	    		{
	    			bundle.putBundle(key, jsonToBundle((JSONObject) val));
	    		}
				else
	    		if(val instanceof String)
	    		{
	    			bundle.putString(key, (String)val);
	    		}
				else if(val instanceof Number)
	    		{
	    			// numbers are stored as doubles
	    			bundle.putDouble(key, ((Number)val).doubleValue());
	    		}
				else if(val instanceof Boolean)
	    		{
	    			bundle.putBoolean(key, (Boolean)val);
	    		}

				Log.d(logTag, "Value in extras: " + val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	return bundle;
    }
    
    /**
     * Entry point taking string arguments. Extras that are null, empty or "null" become an empty
     * bundle, and unparsable JSON is logged and also gives an empty bundle.
     */
    private static boolean openAppLinkURL(String url, String extras, String refererURL, String refererAppName)
    {
    	if( Velsavio.getActivity() == null)
    	{
    		Log.e(logTag, "Velsavio context not initialized -- cannot open URL");
    		return false;
    	}
    	
    	// create navigator
    	AppLinksNavigation nav = new AppLinksNavigation(Velsavio.getActivity());
    	
		JSONObject extrasObject = new JSONObject();
		
		if(extras!=null && !extras.isEmpty() && !extras.equals("null"))
		{
	    	try {
				extrasObject = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
		// convert necessary
        Bundle extrasBundle = jsonToBundle(extrasObject);
        
        // Empty referer fields become null so no referer bundle is added; both must be non-null.
        if(refererURL.isEmpty())
        {
        	refererURL = null;
        }
        if(refererAppName.isEmpty())
        {
        	refererAppName = null;
        }
        
        // navigate
        nav.openURL(url,  extrasBundle, refererURL, refererAppName);
        
        return true;
    }
}
