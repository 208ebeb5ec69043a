/*
 * Covers GCM. With Play services installed, a launch registers once, stores and logs the id, and
 * the site records it. Without Play services an error dialog shows and nothing is stored. push
 * sends a broadcast that GcmBroadcastReceiver hands to GcmIntentService, and the tests check the
 * notifications that service posts. Tapping a new-post notification must lead to JsonPostWp
 * showing that post.
 */
package com.obtator.hybrazil.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obtator.hybrazil.app.util.AndroidSystemUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * Robolectric's application for this test, shared by the preferences, the broadcasts and the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a GCM message as GCM does and runs the service the receiver starts. */
    private List<Notification> push(String extra, String value) {
        // The action and a category equal to the package name address the message to this app as
        // GCM does. Idling the main looper delivers the broadcast to the receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra(extra, value));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly because Robolectric only records the started service
        // and does not run it.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void launchRegistersOnceAndTheSiteReceivesTheId() throws Exception {
        installPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        Robolectric.setupActivity(MainActivity.class);
        // Waits until registration has stored an id in the preferences.
        waitUntil(() -> !AndroidSystemUtil.getRegistrationId(app).isEmpty());

        String regId = AndroidSystemUtil.getRegistrationId(app);
        assertEquals(Collections.singletonList(regId), site.registrations);
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(log -> log.msg.equals("Registrado: " + regId)));

        // A second launch finds the stored id, so the site must still hold exactly one
        // registration.
        Robolectric.setupActivity(MainActivity.class);
        Thread.sleep(300);
        assertEquals(1, site.registrations.size());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndNothingIsRegistered() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        Thread.sleep(300);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(site.registrations.isEmpty());
        assertEquals("", AndroidSystemUtil.getRegistrationId(app));
    }

    @Test
    public void newPostPushNotifiesAndItsIntentOpensThePost() throws Exception {
        // The new_post value holds fields separated by semicolons. The asserts show that the first
        // becomes the notification text and the last becomes its title.
        List<Notification> notifications = push("new_post",
                "Saída especial no sábado;http://www.divecenter.example/novo-barco-de-mergulho/;42;Novo barco");
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Novo barco", shadowOf(notification).getContentTitle());
        assertEquals("Saída especial no sábado", shadowOf(notification).getContentText());

        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching MainActivity with the saved intent of the tapped notification makes it start
        // JsonPostWp for the url extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(JsonPostWp.class.getName(), opened.getComponent().getClassName());
        JsonPostWp post = openPost(opened);
        assertEquals("Nosso novo barco de mergulho", ((TextView) post.findViewById(R.id.txtPostTitle)).getText().toString());
    }

    @Test
    public void plainMessagesShowUnderTheAppNameAndSendErrorsAreOnlyLogged() {
        // A send_error message type posts no notification.
        List<Notification> notifications = push("message_type", "send_error");
        assertTrue(notifications.isEmpty());

        Notification notification = push("message", "Loja fechada amanhã").get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Loja fechada amanhã", shadowOf(notification).getContentText());
        // A plain message carries no post, so its url extra is empty and tapping it only opens the
        // app.
        assertEquals("", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
