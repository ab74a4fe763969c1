/*
 * Runs the download, device-registration and subscription-check workers through a test WorkManager
 * against a new ApiStub server. It then checks what each left in the content provider, the default
 * preferences and the server's records. Each test starts its own server in startApi and stops it
 * in stopApi, so overrides, subscriptions and recorded requests never carry over between tests.
 * run waits for a worker to end and returns its state. insertOld and countId999 plant and look for
 * an id 999 row to show that old rows are replaced.
 */
package org.calritor.calritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.jobs.AddDeviceWorker;
import org.calritor.calritor.jobs.CheckUserSubscriptionWorker;
import org.calritor.calritor.jobs.DownloadDepartmentWorker;
import org.calritor.calritor.jobs.DownloadInfosWorker;
import org.calritor.calritor.jobs.DownloadRegionWorker;
import org.calritor.calritor.stubs.ApiStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    /**
     * 100 't' characters. The short-token test drops one to get 99, which the worker must refuse.
     */
    private static final String TOKEN = new String(new char[100]).replace('\0', 't');

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ApiStub api;

    @Before
    public void startApi() throws Exception {
        // The SynchronousExecutor runs enqueued work on the enqueuing thread, which lets run read
        // a final state.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        api = new ApiStub();
        api.start();
    }

    @After
    public void stopApi() throws Exception {
        api.stop();
    }

    /** Runs the worker through WorkManager and gives its final state. */
    private WorkInfo.State run(Class<? extends ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager workManager = WorkManager.getInstance(app);
        // get() waits for the enqueue operation. With the synchronous executor the worker has
        // already run by then, so the state read next is SUCCEEDED or FAILED, not ENQUEUED or
        // RUNNING.
        workManager.enqueue(request).getResult().get();
        return workManager.getWorkInfoById(request.getId()).get().getState();
    }

    /**
     * A missing preference reads as false.
     */
    private boolean flag(int key) {
        return prefs.getBoolean(app.getString(key), false);
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * A row holding only id 999, the marker that a worker's replacement must delete.
     */
    private void insertOld(Uri uri) {
        ContentValues values = new ContentValues();
        values.put("id", 999);
        app.getContentResolver().insert(uri, values);
    }

    private int countId999(Uri uri) {
        // Selects by id, so a count of 0 shows the planted row was removed.
        try (Cursor cursor = app.getContentResolver().query(uri, null, "id = ?", new String[]{"999"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void regionWorkerReplacesRegionsChurchesAndPastorsThenSetsThePastorFlag() throws Exception {
        insertOld(AppContract.RegionEntry.CONTENT_URI);
        insertOld(AppContract.PastorEntry.CONTENT_URI);
        // The served data is expected to give 3 regions, 4 churches and 4 pastors. The planted id
        // 999 rows in regions and pastors must be gone.
        assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadRegionWorker.class));
        assertEquals(3, count(AppContract.RegionEntry.CONTENT_URI));
        assertEquals(4, count(AppContract.ChurchEntry.CONTENT_URI));
        assertEquals(4, count(AppContract.PastorEntry.CONTENT_URI));
        assertEquals(0, countId999(AppContract.RegionEntry.CONTENT_URI) + countId999(AppContract.PastorEntry.CONTENT_URI));
        assertTrue(flag(R.string.pref_key_pastor_fetched));
    }

    @Test
    public void singleTableWorkerReplacesItsRowsAndSetsItsFlag() throws Exception {
        insertOld(AppContract.DepartmentEntry.CONTENT_URI);
        assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadDepartmentWorker.class));
        assertEquals(2, count(AppContract.DepartmentEntry.CONTENT_URI));
        assertEquals(0, countId999(AppContract.DepartmentEntry.CONTENT_URI));
        assertTrue(flag(R.string.pref_key_department_fetched));
    }

    @Test
    public void anEmptyListFailsForDepartmentsButClearsInfos() throws Exception {
        insertOld(AppContract.DepartmentEntry.CONTENT_URI);
        insertOld(AppContract.InfosEntry.CONTENT_URI);
        // Until cleared, every request for these two lists gets an empty JSON array.
        api.respond("departments", new MockResponse().setBody("[]"));
        api.respond("infos", new MockResponse().setBody("[]"));

        // For departments an empty list fails the work, keeps the old row and leaves the flag
        // unset.
        assertEquals(WorkInfo.State.FAILED, run(DownloadDepartmentWorker.class));
        assertEquals(1, countId999(AppContract.DepartmentEntry.CONTENT_URI));
        assertFalse(flag(R.string.pref_key_department_fetched));

        // For infos the same empty list succeeds, empties the table and sets the flag.
        assertEquals(WorkInfo.State.SUCCEEDED, run(DownloadInfosWorker.class));
        assertEquals(0, count(AppContract.InfosEntry.CONTENT_URI));
        assertTrue(flag(R.string.pref_key_infos_fetched));
    }

    @Test
    public void deviceRegistrationSendsTheTokenAndTheFetchedFlags() throws Exception {
        // Only two flags are set and the rest are left absent. The form must carry "1" for the set
        // flags and "0" for the absent ones.
        prefs.edit()
                .putString(app.getString(R.string.pref_key_fcm_token), TOKEN)
                .putString(app.getString(R.string.pref_key_email), "user@x.example")
                .putBoolean(app.getString(R.string.pref_key_pastor_fetched), true)
                .putBoolean(app.getString(R.string.pref_key_infos_fetched), true)
                .commit();
        assertEquals(WorkInfo.State.SUCCEEDED, run(AddDeviceWorker.class));
        Map<String, String> device = api.devices().get(0);
        assertEquals(TOKEN, device.get("token"));
        assertEquals("user@x.example", device.get("email"));
        assertEquals("1", device.get("fetched_pastors"));
        assertEquals("1", device.get("fetched_infos"));
        assertEquals("0", device.get("fetched_department_churches"));
        assertEquals("0", device.get("fetched_contacts"));
    }

    @Test
    public void deviceRegistrationRefusesAShortToken() throws Exception {
        // A 99-character token must fail the work before any request is sent.
        prefs.edit().putString(app.getString(R.string.pref_key_fcm_token), TOKEN.substring(1)).commit();
        assertEquals(WorkInfo.State.FAILED, run(AddDeviceWorker.class));
        assertTrue(api.requests().isEmpty());
    }

    @Test
    public void subscriptionCheckCachesAnAddedSubscriptionOnlyForCodeOne() throws Exception {
        api.subscribe("user@x.example", "2027-06-30 18:30:00");
        prefs.edit()
                .putString(app.getString(R.string.pref_key_fcm_token), TOKEN)
                .putString(app.getString(R.string.pref_key_email), "user@x.example")
                .commit();
        // A code 0 answer must not be cached, even though it says subscribed.
        api.respond("subscription", new MockResponse().setBody("{\"code\": 0, \"subscribed\": true, \"expiration_date\": \"2030-01-01 00:00:00\"}"));
        assertEquals(WorkInfo.State.SUCCEEDED, run(CheckUserSubscriptionWorker.class));
        assertFalse(prefs.contains(app.getString(R.string.pref_key_subscribed)));

        // Without the override, the server answers code 1 from the subscription added above, so
        // the flag and date are now stored.
        api.clearResponses();
        assertEquals(WorkInfo.State.SUCCEEDED, run(CheckUserSubscriptionWorker.class));
        assertTrue(flag(R.string.pref_key_subscribed));
        assertEquals("2027-06-30 18:30:00", prefs.getString(app.getString(R.string.pref_key_expiration_date), null));
    }

    @Test
    public void subscriptionCheckWithoutEmailFailsWithNoRequest() throws Exception {
        // A token but no email: the check must fail without reaching the server.
        prefs.edit().putString(app.getString(R.string.pref_key_fcm_token), TOKEN).commit();
        assertEquals(WorkInfo.State.FAILED, run(CheckUserSubscriptionWorker.class));
        assertTrue(api.requests().isEmpty());
    }
}
