/*
 * Handles Google Cloud Messaging intents handed over by GcmBroadcastReceiver, on the IntentService
 * worker thread. Error and deleted-message types are only logged. A "gcm" message becomes a
 * notification whose title, text and address come either from a ";"-separated "new_post" or
 * "update" extra or from a plain "message" extra. The handler then releases the receiver's wake
 * lock.
 */
package com.obtator.hybrazil.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obtator.hybrazil.app.util.NotificationCustomUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	public static final String TAG = "Script";

	public GcmIntentService() {
		// The name given to the service's worker thread.
		super("GcmIntentServiceDiveCenter");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);		

		// These defaults are used when the payload has neither new_post nor update: the app name
		// as title and no address.
		String title = getString(R.string.app_name);
		String url   = "";
		
		// Obtem o tipo da mensagem
		String messageType = gcm.getMessageType(intent);

		if (extras != null) {
			
            // send_error
            if ("send_error".equals(messageType)) {
                Log.i(TAG, "Error: " + extras.toString());
            } 
            // deleted_messages
            else if ("deleted_messages".equals(messageType)) {
                Log.i(TAG, "Deleted: " + extras.toString());
            } 
            // gcm
            else if ("gcm".equals(messageType)) {
            	
				String newpost  = extras.getString("new_post");
				String update   = extras.getString("update");				
				String message   = extras.getString("message");				
				
				// new_post wins over update, and either one replaces the plain message extra.
				if (newpost != null && newpost.trim().length() > 0) {
					// The limit of -1 keeps trailing empty parts. At least four parts are needed,
					// and part 2 is never read: "a;b;c;d" gives message "a", url "b" and title
					// "d".
					String[] newpost_parts = newpost.split(";", -1);
					
					title   = newpost_parts[3];
					url     = newpost_parts[1];
					message = newpost_parts[0];

				} 		
				
				else if (update != null && update.trim().length() > 0) 
				{
					String[] update_parts = update.split(";", -1);
					
					title   = update_parts[3];
					url     = update_parts[1];
					message = update_parts[0];
	
				} 
								
				// Mostra a Notificacao de Update, New Post ou Message
				NotificationCustomUtil.sendNotification(this, getString(R.string.app_name), title, message, url);
            }			
		}
		// Libera o WakefulBroadcastReceiver que solicitou este servico
		// para o sistema poder suspender o dispositivo novamente
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
