/*
 * Bridges game code to the Adjust attribution SDK and its purchase verification extension through
 * static methods. init stores the activity, and an initializeAdjustWithAppToken overload then uses
 * it to build both SDK configs. resumeAdjust and pauseAdjust forward lifecycle changes, and the
 * track methods send events and deep links. verifyPurchase starts an asynchronous check and passes
 * the result back to native code through purchaseVerified on the main threading context. The
 * activity and the initialized flag are shared static state.
 */
package com.velsavio.mcuseracquisition;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class MCAdjustWrapper {
	private static final String ADJUST_DEEP_LINK_TAG = "adjust";

	/**
	 * Set by init and read by both initialization overloads when they build the AdjustConfig, so
	 * init has to run first.
	 */
	private static Activity _activity = null;

	public static void init(Activity activity) {
		_activity = activity;
	}

	/**
	 * Turns true on the first initialization and is never reset. It gates resumeAdjust, so
	 * onResume is sent only after the SDK has been configured.
	 */
	private static boolean initialized = false;

	public static void initializeAdjustWithAppToken(String appToken, String environment) {
		AdjustConfig config;
		ADJPConfig configPurchase;

		// Only the exact string "sandbox" picks the sandbox environment with verbose logging; any
		// other value, such as "production" or "Sandbox", selects production with info logging.
		if (environment.equals("sandbox")) {
			config = new AdjustConfig(_activity, appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
			config.setLogLevel(LogLevel.VERBOSE);	
			configPurchase = new ADJPConfig(appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
			configPurchase.setLogLevel(ADJPLogLevel.VERBOSE);
		} else {
			config = new AdjustConfig(_activity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
			config.setLogLevel(LogLevel.INFO);	
			configPurchase = new ADJPConfig(appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
			configPurchase.setLogLevel(ADJPLogLevel.INFO);
		}

	    config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
	        @Override
	        public void onAttributionChanged(AdjustAttribution attribution) {
	            Log.i("MCADJUST", "Adjust attribution changed: " + attribution);
	        }
	    });
		
        Adjust.onCreate(config);

        AdjustPurchase.init(configPurchase);

		// The first call resumes tracking right away, because resumeAdjust does nothing until the
		// flag is set. Later calls rebuild and re-register the configs but skip this step.
		if (!initialized) {
			initialized = true;
			resumeAdjust();
		}
	}

	public static void initializeAdjustWithAppToken(String appToken, String environment, long secretId, long info1, long info2, long info3, long info4) {
		AdjustConfig config;
		ADJPConfig configPurchase;

		if (environment.equals("sandbox")) {
			config = new AdjustConfig(_activity, appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
			config.setLogLevel(LogLevel.VERBOSE);	
			configPurchase = new ADJPConfig(appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
			configPurchase.setLogLevel(ADJPLogLevel.VERBOSE);
		} else {
			config = new AdjustConfig(_activity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
			config.setLogLevel(LogLevel.INFO);	
			configPurchase = new ADJPConfig(appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
			configPurchase.setLogLevel(ADJPLogLevel.INFO);
		}

	    config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
	        @Override
	        public void onAttributionChanged(AdjustAttribution attribution) {
	            Log.i("MCADJUST", "Adjust attribution changed: " + attribution);
	        }
	    });

		// Has to come before Adjust.onCreate, which hands the config to the SDK; apart from this
		// step the overload matches the two-argument one.
		config.setAppSecret(secretId, info1, info2, info3, info4);

        Adjust.onCreate(config);

        AdjustPurchase.init(configPurchase);

		if (!initialized) {
			initialized = true;
			resumeAdjust();
		}
	}

	public static void trackSessionStart() {
		// do nothing
	}

	public static void trackSessionEnd() {
		// do nothing
	}

	public static void resumeAdjust() {
		if (initialized) Adjust.onResume();
	}

	public static void pauseAdjust() {
		Adjust.onPause();
	}

	public static void trackSimpleEvent(String eventToken) {
		AdjustEvent adjEvent = new AdjustEvent(eventToken);
		Adjust.trackEvent(adjEvent);                              
	}
	       
	public static void trackRevenueEvent(String eventToken, String revenue, String currency) {
		// Throws NumberFormatException when revenue is not numeric; for example "4.99" becomes
		// 4.99 and is sent with the given currency code.
		double revenueDouble = Double.parseDouble(revenue);
		AdjustEvent adjEvent = new AdjustEvent(eventToken);
		adjEvent.setRevenue(revenueDouble, currency);
		Adjust.trackEvent(adjEvent);
	}

	public static void trackDeepLink(String deeplinkUrl) {
		Uri uri = Uri.parse(deeplinkUrl);
		trackDeepLink(uri);
	}
	       
	/**
	 * Forwards the link to Adjust only when it carries a non-empty adjust query parameter: a link
	 * ending in ?adjust=abc is passed on, while one without the parameter or ending in ?adjust= is
	 * ignored, as is a null uri.
	 */
	public static void trackDeepLink(Uri deeplinkUri) {
		if (deeplinkUri != null) {          
			String adjustDeeplink = deeplinkUri.getQueryParameter(ADJUST_DEEP_LINK_TAG);
		
			if (adjustDeeplink != null && adjustDeeplink.length() > 0) {
				Adjust.appWillOpenUrl(deeplinkUri);
			}
		}
	}

	/**
	 * Implemented in native code; receives the purchase arguments unchanged, plus the verification
	 * state, status code and message.
	 */
	public static native void purchaseVerified(String itemSku, String itemToken, String developerPayload, 
		long receipt, long callback, long userData, String verificationState, long statusCode, String message);
	
	public static void verifyPurchase(final String itemSku, final String itemToken, final String developerPayload, 
		final long receipt, final long callback, final long userData) {
		// The three long values are only logged in hex and carried through to purchaseVerified;
		// nothing here interprets them.
		Log.d("mcuseracquisition", String.format("verifying purchase of %s | %s | %s | %x | %x | %x", itemSku, itemToken, developerPayload, receipt, callback, userData));

		AdjustPurchase.verifyPurchase(itemSku, itemToken, developerPayload, new OnADJPVerificationFinished() {
			@Override
			public void onVerificationFinished(final ADJPVerificationInfo info) {
				// Stays "?" if the SDK reports a state that none of the cases match.
				String state = "?";
				switch(info.getVerificationState()) {
					case ADJPVerificationStatePassed: state = "passed"; break;
					case ADJPVerificationStateFailed: state = "failed"; break;
					case ADJPVerificationStateUnknown: state = "unknown"; break;
					case ADJPVerificationStateNotVerified: state = "notVerified"; break;
				}

				final String verificationState = state;
				Log.d("mcuseracquisition", String.format("purchase verified %s | %s | %s | %x | %x | %x | %s | %d | %s", 
					itemSku, itemToken, developerPayload, receipt, callback, userData, state, info.getStatusCode(), info.getMessage()));

			   // The native result call is queued onto the main threading context instead of
			   // running on the thread that delivered the SDK callback.
			   Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
					@Override
					public void run() {
						purchaseVerified(itemSku, itemToken, developerPayload, 
							receipt, callback, userData, verificationState, info.getStatusCode(), info.getMessage());
					}
				});
			}
		});
	}
}
