/*
 * Robolectric tests that hand data messages to MyFirebaseMessagingService and check their effects.
 * A sync message with type, entity and JSON data inserts, updates or deletes table rows. A news
 * insert or update posts notification 444. A subscription message updates the preferences, and
 * when active it posts 445 and restarts the app at the splash screen. A new token is stored and
 * registered with the stub API. WorkManager is set up before each test with a synchronous
 * executor.
 */
package org.calritor.calritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.stubs.ApiStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private MyFirebaseMessagingService service;

    @Before
    public void createService() {
        // Done before the service is created, so WorkManager exists when the service needs it and
        // enqueued work runs on the calling thread before the checks.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** Delivers a data message as FCM does. */
    private void push(String... keysAndValues) {
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private void sync(String type, String entity, String data) {
        // A sync message always has these three string keys, and data holds the row as JSON text.
        push("type", type, "entity", entity, "data", data);
    }

    /** Each row of the table as "id:column", in id order. */
    private List<String> rows(Uri uri, String column) {
        // Rows come back sorted by id, formatted like "1:Nord", so a whole table can be compared
        // with one list.
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"id", column}, null, null, "id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + ":" + cursor.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void insertUpdateAndDeleteChangeTheRows() {
        Uri regions = AppContract.RegionEntry.CONTENT_URI;
        sync("insert", "region", "{\"id\": 1, \"name\": \"Nord\", \"president\": \"P\", \"contacts\": \"07\", \"email\": \"e\"}");
        assertEquals(List.of("1:Nord"), rows(regions, "name"));
        // The id is given as the string "1" but updates the row stored from the number 1. The next
        // update uses id 2, which does not exist yet, and the row is inserted.
        sync("update", "region", "{\"id\": \"1\", \"name\": \"Grand Nord\", \"president\": \"P\", \"contacts\": \"07\", \"email\": \"e\"}");
        sync("update", "region", "{\"id\": 2, \"name\": \"Sud\", \"president\": \"S\", \"contacts\": \"05\", \"email\": \"s\"}");
        assertEquals(List.of("1:Grand Nord", "2:Sud"), rows(regions, "name"));
        // A delete needs only the id. Region changes post no notification.
        sync("delete", "region", "{\"id\": 1}");
        assertEquals(List.of("2:Sud"), rows(regions, "name"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aChurchWithABadLatitudeIsStoredAtZero() {
        // The lat value "nord" is not a number and is stored as 0.0, while the numeric text
        // "-5.63" is parsed.
        sync("insert", "church", "{\"id\": 10, \"name\": \"Korhogo\", \"schedule\": \"9h\", \"lat\": \"nord\", \"lng\": \"-5.63\", \"region_id\": 1}");
        try (Cursor cursor = app.getContentResolver().query(AppContract.ChurchEntry.CONTENT_URI, new String[]{"lat", "lng"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0.0, cursor.getDouble(0), 0);
            assertEquals(-5.63, cursor.getDouble(1), 0);
        }
    }

    @Test
    public void newsInsertAndUpdatePostNotification444() {
        // %s is filled with the title, so the insert and the update differ only in that field.
        String news = "{\"id\": 5, \"published_date\": \"2026-12-01\", \"title\": \"%s\", \"intro\": \"i\", \"content\": \"c\", \"url\": \"\", \"image\": \"\"}";
        sync("insert", "infos", String.format(news, "Convention"));
        assertNotNull(shadowOf(notifications).getNotification(444));
        // Clearing the notifications here shows that the update posts its own notification again.
        notifications.cancelAll();
        sync("update", "infos", String.format(news, "Convention 2027"));
        assertNotNull(shadowOf(notifications).getNotification(444));
        assertEquals(List.of("5:Convention 2027"), rows(AppContract.InfosEntry.CONTENT_URI, "title"));
    }

    @Test
    public void aMalformedPayloadChangesNothing() {
        // Four payloads are rejected: one lacks day, two use id 0, and one is not JSON. Neither
        // table gains a row, and no notification is posted.
        sync("insert", "dates", "{\"id\": 1, \"date\": \"2027-03-28\"}");
        sync("insert", "dates", "{\"id\": 0, \"date\": \"2027-03-28\", \"day\": \"Dimanche\"}");
        sync("insert", "dates", "pas du json");
        sync("update", "infos", "{\"id\": 0, \"published_date\": \"d\", \"title\": \"t\", \"intro\": \"i\", \"content\": \"c\", \"url\": \"\", \"image\": \"\"}");
        assertTrue(rows(AppContract.DateEntry.CONTENT_URI, "date").isEmpty());
        assertTrue(rows(AppContract.InfosEntry.CONTENT_URI, "title").isEmpty());
        assertNull(shadowOf(notifications).getNotification(444));
    }

    @Test
    public void anActiveSubscriptionIsStoredNotifiedAndRestartsTheApp() {
        // "yes" stores true, keeps the expiration text exactly as sent, posts 445, and starts
        // SplashActivity in a new task.
        push("subscribed", "yes", "expiration_date", "2027-06-30 18:30:00");
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_subscribed), false));
        assertEquals("2027-06-30 18:30:00", prefs.getString(app.getString(R.string.pref_key_expiration_date), null));
        assertNotNull(shadowOf(notifications).getNotification(445));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anInactiveSubscriptionIsStoredSilently() {
        // The flag starts as true, so the assertion below proves that "no" writes false rather
        // than leaving the value unchanged.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_subscribed), true).commit();
        push("subscribed", "no", "expiration_date", "2026-01-01 00:00:00");
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_subscribed), true));
        assertNull(shadowOf(notifications).getNotification(445));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewTokenIsStoredAndTheDeviceRegistered() throws Exception {
        // A 150-character token made only of 'k': the array starts as null characters, and each
        // one is replaced.
        String token = new String(new char[150]).replace('\0', 'k');
        ApiStub api = new ApiStub();
        api.start();
        // The stub runs only while onNewToken does. The device POST is already recorded when the
        // call returns, and stopping the stub in finally runs even if the call throws.
        try {
            service.onNewToken(token);
        } finally {
            api.stop();
        }
        assertEquals(token, prefs.getString(app.getString(R.string.pref_key_fcm_token), null));
        assertEquals(1, api.devices().size());
        assertEquals(token, api.devices().get(0).get("token"));
    }
}
