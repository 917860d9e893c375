/*
 * Schedules local notifications with AlarmManager, keeps each one as a JSON record in the
 * "Notifications" shared preferences under its decimal id, and posts it when the alarm broadcast
 * comes back to this receiver. setupAlarm cancels any earlier alarm for the id, saves the record,
 * then sets an alarm whose intent carries every field as an extra. onReceive has two paths. After
 * boot it rereads every record and either re-arms it with the remaining seconds or drops it. Any
 * other broadcast is a fired alarm: it builds the notification from the extras, adds buttons from
 * the "GAME_INFO" stacking config, posts it and deletes the record.
 */
package com.velsavio.notifications.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationBootReceiver extends BroadcastReceiver
{

	private static final String TAG = LocalNotificationBootReceiver.class.getSimpleName();
	/**
	 * These constants serve both as JSON field names in the saved record and as intent extra keys,
	 * so changing one changes both formats, and records saved under the old name would no longer
	 * be read back.
	 */
	private static String NotificationId = "velsavio.Notification.Id";
	private static String NotificationPayload = "velsavio.Notification.Payload";
	private static String NotificationType = "velsavio.Notification.Type";
	private static String NotificationTitle = "velsavio.Notification.Title";
	private static String NotificationText = "velsavio.Notification.Text";
	private static String NotificationTime = "velsavio.Notification.Time";
	private static String NotificationGroupID = "velsavio.Nottification.GroupID";
	private static String NotificationChannelID = "velsavio.Notification.ChannelID";
	private static String NotificationBigContentTitle = "velsavio.Notification.BigContentTitle";
	private static String NotificationSummary = "velsavio.Notification.Summary";
	private static String NotificationPriority = "velsavio.Notification.Priority";
	
	private static String NotificationSoundFilename = "velsavio.Notification.SoundFilename";

	public LocalNotificationBootReceiver()
	{
		super();
	}

	/**
	 * Handles both the boot broadcast and this class's own alarm broadcasts, told apart only by
	 * the intent action.
	 */
	@Override
	public void onReceive(Context context, Intent notificationIntent)
	{
		if (notificationIntent == null)
		{
			return;
		}
		try
		{
			String action = notificationIntent.getAction();
			// Same store that saveScheduledNotification writes: each key is the id as text, each
			// value the JSON record.
			SharedPreferences pref = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
			// Any other action, including the "" + nid action set by setupAlarm, is handled as a
			// fired alarm.
			if (action != null && action.equals("android.intent.action.BOOT_COMPLETED"))
			{
				Log.i(TAG, "actionisnull");
				Map<String, ?> notifications = pref.getAll();
				for (Map.Entry<String, ?> entry : notifications.entrySet())
				{
					// Each record is parsed in its own try, so a bad entry, a missing required
					// field (getString/getLong throw) or a non-numeric key skips only that entry.
					try
					{
						String json = (String) entry.getValue();
						JSONObject jObject = new JSONObject(json);
						String type = jObject.getString(NotificationType);
						String title = jObject.getString(NotificationTitle);
						String text = jObject.getString(NotificationText);
						String payload = jObject.getString(NotificationPayload);
						String groupID = "";
						if(jObject.has(NotificationGroupID))
							groupID = jObject.getString(NotificationGroupID);
						String channelID = jObject.optString(NotificationChannelID, "");
						// Optional fields fall back: the big content title defaults to the title,
						// and the summary to the text.
						String bigContentTitle = title;
						if (jObject.has(NotificationBigContentTitle))
							bigContentTitle = jObject.getString(NotificationBigContentTitle);
						String summary = text;
						if (jObject.has(NotificationSummary))
							summary = jObject.getString(NotificationSummary);
						long time = jObject.getLong(NotificationTime);

						int priority = 0;
						if(jObject.has(NotificationPriority))
							priority = jObject.getInt(NotificationPriority);
						
						// Remaining whole seconds; integer division truncates toward zero, so a
						// time 90,500 ms ahead gives 90 and one 500 ms past gives 0, which still
						// counts as due and is re-armed.
						int t = (int) ((time - System.currentTimeMillis()) / 1000);

						int nid;
						// Stackable groups share one id (the group hash) so a new alarm replaces
						// the previous one for that group. Others keep the id they were stored
						// under, so setting the alarm again replaces their entry.
						if(MCNotificationCompatManager.isNotificationStackable(groupID))
							nid = groupID.hashCode();
						else
							nid = Integer.parseInt(entry.getKey());
						// No sound was saved when none was given; null gives the default sound.
						String soundFilename = jObject.optString(NotificationSoundFilename, null);
						
						// A negative value means the time passed while the device was off; the
						// record is dropped instead of being shown late.
						if(t >= 0)
							setupAlarm(context, nid, type, title, text, t, payload, groupID, channelID, bigContentTitle, summary, priority, soundFilename);
						else
							removeScheduledNotification(context, Integer.parseInt(entry.getKey()));
						
					}
					catch (Exception e)
					{

					}
				}
			}
			else
			{
				// Values come from the extras set in setupAlarm; the id falls back to 0 if the
				// extra is absent.
				int nid = notificationIntent.getIntExtra(NotificationId, 0);
				String payload = notificationIntent.getStringExtra(NotificationPayload);
				String type = notificationIntent.getStringExtra(NotificationType);
				String title = notificationIntent.getStringExtra(NotificationTitle);
				String text = notificationIntent.getStringExtra(NotificationText);
				String groupID = notificationIntent.getStringExtra(NotificationGroupID);
				String channelID = notificationIntent.getStringExtra(NotificationChannelID);
				String bigContentTitle = notificationIntent.getStringExtra(NotificationBigContentTitle);
				String summary = notificationIntent.getStringExtra(NotificationSummary);
				int priority = notificationIntent.getIntExtra(NotificationPriority, 0);
				
				String soundFilename = notificationIntent.getStringExtra(NotificationSoundFilename);
				// Without both title and text nothing is posted and the saved record is left in
				// place.
				if (title != null && text != null)
				{
					/* INSERTING ACTION BUTTONS */
					SharedPreferences sharedPrefs = context.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
					// The config is a JSON object keyed by notification type; a type may hold
					// notificationActions.notificationActions, an array of buttons with optional
					// title, actionName and imageName.
					String notificationsStackingInfo = sharedPrefs.getString("NOTIFICATION_STACKING_INFO","");
					ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();

					JSONArray jArray;
					JSONObject json;

					// A JSONException, such as the type missing from the config, stops adding
					// buttons, but the notification is still posted with any buttons built so far.
					try {
						if (notificationsStackingInfo != "")
						{
							json = new JSONObject(notificationsStackingInfo);
							JSONObject notificationJson = json.getJSONObject(type);
							if (notificationJson.has("notificationActions")) {
								JSONObject actionsJSON = notificationJson.getJSONObject("notificationActions");
								jArray = actionsJSON.getJSONArray("notificationActions");
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject actionJson = (JSONObject) jArray.get(i);
									String actionTitle = "";
									String actionName = "";
									if (actionJson.has("title")) {
										actionTitle = actionJson.getString("title");
									}
									if (actionJson.has("actionName")) {
										actionName = actionJson.getString("actionName");
									}


									JSONObject base_dict = new JSONObject();
									base_dict.put("choice", actionName );

									// Each button relaunches the app's launch activity with action
									// "com.velsavio." + actionName and a "localNotification" extra
									// holding {"choice": actionName}.
									Intent actionIntent =  context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
									actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									actionIntent.setAction("com.velsavio." + actionName);

									String jsonString = base_dict.toString();
									actionIntent.putExtra("localNotification",jsonString);

									// The request code is the group id's hash, so any group id,
									// numeric or not, gives one.
									PendingIntent pIntent = PendingIntent.getActivity(context, groupID.hashCode(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

									// getIdentifier returns 0 when no drawable has that name, so a
									// missing or unknown imageName gives icon id 0.
									int resourceId = 0;
									if (actionJson.has("imageName")) {
										resourceId = context.getResources().getIdentifier(actionJson.getString("imageName"), "drawable", context.getPackageName());
									}

									NotificationCompat.Action act = new NotificationCompat.Action(resourceId, actionTitle, pIntent);
									actions.add(act);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The tap intent opens the launch activity with the group id as its action and
					// the payload as its "localNotification" extra; its PendingIntent uses nid as
					// request code.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setAction(groupID);
					if(payload != null)
						intent.putExtra("localNotification", payload);
					
					int resourceId = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
					
					
					Notification notification = MCNotificationCompatManager.createNotification(
							context, 
							nid, 
							groupID, 
							channelID,
							title, 
							text, 
							resourceId,
							bigContentTitle, 
							summary, 
							System.currentTimeMillis(), 
							PendingIntent.getActivity(context,nid,intent,PendingIntent.FLAG_UPDATE_CURRENT), 
							true, 
							priority, 
							actions, 
							true, 
							payload,
							soundFilename);
					
					Log.i(TAG, "getting notificationmaanger");
					NotificationManager localNotificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					// A stackable group posts under its group hash, so each new notification of
					// the group replaces the previous one; any other notification posts under its
					// own id.
					localNotificationMgr.notify(MCNotificationCompatManager.isNotificationStackable(groupID) ? groupID.hashCode() : nid, notification);

					// Deleting the record after posting keeps a later boot from re-arming a
					// notification already shown.
					removeScheduledNotification(context, nid);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure in either path is logged and swallowed, so the broadcast still ends
			// normally.
			Log.d(TAG,"An alarm was received but there was an error");
			e.printStackTrace();
		}
	}
	/**
	 * Stores all fields as one JSON string under the id, so a later save with the same id
	 * overwrites it; time is absolute epoch milliseconds, which the boot path compares with the
	 * current time. Errors are ignored.
	 */
	public static void saveScheduledNotification(Context context, int nid, String type, String title, String text, long time, String payload, String groupID, String channelID, String bigContentTitle, String summary, int priority, String soundFilename)
	{
		try
		{
			SharedPreferences pref = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			JSONObject jObject = new JSONObject();
			jObject.put(NotificationType, type);
			jObject.put(NotificationTitle, title);
			jObject.put(NotificationText, text);
			jObject.put(NotificationPayload, payload);
			jObject.put(NotificationTime, time);
			jObject.put(NotificationGroupID, groupID);
			jObject.put(NotificationChannelID, channelID);
			jObject.put(NotificationBigContentTitle, bigContentTitle);
			jObject.put(NotificationSummary, summary);
			jObject.put(NotificationPriority, priority);
			jObject.put(NotificationSoundFilename, soundFilename);
			editor.putString("" + nid, jObject.toString());
			editor.apply();
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Deletes only the stored record and informs MCNotificationCompatManager; the pending alarm
	 * itself is cancelled by removeAlarm.
	 */
	public static void removeScheduledNotification(Context context, int nid)
	{
		SharedPreferences pref = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("" + nid);
		editor.apply();
		MCNotificationCompatManager.removeNotification(nid);
	}
	/**
	 * Takes a delay in seconds from now; for example sec 3600 schedules the alarm at now plus
	 * 3,600,000 ms.
	 */
	public static void setupAlarm(Context context, int nid, String type, String title, String text, int sec, String payload, String groupID, String channelID, String bigContentTitle, String summary, int priority, String soundFilename)
	{
		try
		{
			Intent notificationIntent = new Intent(context, LocalNotificationBootReceiver.class);
			// The action "" + nid and request code nid make one PendingIntent per id; removeAlarm
			// rebuilds the same action, class and request code so its cancel matches, since extras
			// are ignored when matching.
			notificationIntent.setAction(""+nid);
			notificationIntent.putExtra(NotificationType, type);
			notificationIntent.putExtra(NotificationId, nid);
			notificationIntent.putExtra(NotificationPayload, payload);
			notificationIntent.putExtra(NotificationTitle, title);
			notificationIntent.putExtra(NotificationText, text);
			notificationIntent.putExtra(NotificationGroupID, groupID);
			notificationIntent.putExtra(NotificationChannelID, channelID);
			notificationIntent.putExtra(NotificationBigContentTitle, bigContentTitle);
			notificationIntent.putExtra(NotificationSummary, summary);
			notificationIntent.putExtra(NotificationPriority, priority);
			notificationIntent.putExtra(NotificationSoundFilename, soundFilename);
			// Must run before the save: removeAlarm acts only when a record exists and then
			// deletes it, so calling it afterwards would erase the new record.
			removeAlarm(context, nid);

			long time = System.currentTimeMillis();
			// The long literal keeps the product in long arithmetic; with int, delays above
			// 2,147,483 seconds (about 24.8 days) would overflow.
			time += sec * 1000L;

			saveScheduledNotification(context, nid, type, title, text, time, payload, groupID, channelID, bigContentTitle, summary, priority, soundFilename);
			PendingIntent broadcast = PendingIntent.getBroadcast(context, nid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP measures against wall-clock time and wakes the device when the alarm
			// fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, broadcast);
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Acts only when a record exists for the id: cancels the pending alarm, cancels any
	 * notification posted under that id, then deletes the record.
	 */
	public static void removeAlarm(Context context, int nid)
	{
		SharedPreferences pref = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);

		if(pref.contains("" + nid))
		{
			Intent notificationIntent = new Intent(context, LocalNotificationBootReceiver.class);
			notificationIntent.setAction(""+nid);
			notificationIntent.putExtra(NotificationId, nid);
			PendingIntent broadcast = PendingIntent.getBroadcast(context, nid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(broadcast);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(nid);
			removeScheduledNotification(context, nid);
		}
	}
	/**
	 * Keys that are not integers are skipped; cancelAll then clears every notification the app has
	 * posted, including those without a record.
	 */
	public static void removeAllAlarms(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("Notifications", Context.MODE_PRIVATE);
		Map<String, ?> notifications = pref.getAll();
		for (Map.Entry<String, ?> entry : notifications.entrySet())
		{
			try
			{
				int nid = Integer.parseInt(entry.getKey());
				removeAlarm(context, nid);
			}
			catch (Exception e)
			{
				
			}
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

}
