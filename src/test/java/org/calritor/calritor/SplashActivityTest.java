/*
 * Robolectric tests of SplashActivity against ApiStub. They check the launcher entry, a first
 * launch that stores each data set, sets seven fetched flags and opens ThemeActivity, and a launch
 * with every flag set that makes no request. They also check failed sets, which show unknown_error
 * and are re-requested alone on retry, and a stopped stub, which shows connection_error. The
 * downloads finish off the main thread, so the tests poll with Wait.until instead of asserting
 * right after launch.
 */
package org.calritor.calritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.stubs.ApiStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * One flag per download. Each download writes true or false, so waitForEveryFlag checks only
     * that the flag exists.
     */
    private static final int[] FLAGS = {
            R.string.pref_key_pastor_fetched, R.string.pref_key_department_fetched,
            R.string.pref_key_office_fetched, R.string.pref_key_date_fetched,
            R.string.pref_key_infos_fetched, R.string.pref_key_mission_fetched,
            R.string.pref_key_contact_fetched};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ApiStub api;

    @Before
    public void startApi() throws Exception {
        api = new ApiStub();
        api.start();
    }

    @After
    public void stopApi() throws Exception {
        // connectionFailureShowsConnectionError stops the stub itself and sets api to null, so it
        // is not stopped twice.
        if (api != null) {
            api.stop();
        }
    }

    private SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher activity is the splash screen before it is built.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private Intent waitForNextActivity() {
        // peek waits without consuming the intent; get then takes it, so the next check sees a new
        // start.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until every download has written its flag, true or false. */
    private void waitForEveryFlag() {
        // A flag set to false counts as present, so this also ends when downloads fail.
        Wait.until(() -> {
            for (int flag : FLAGS) {
                if (!prefs.contains(app.getString(flag))) return false;
            }
            return true;
        });
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void launcherStartsSplashWithItsLayout() {
        SplashActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.retry));
        // The splash layout has the retry button, and the activity shows no action bar.
        assertNull(activity.getSupportActionBar());
    }

    @Test
    public void firstLaunchStoresEveryDataSetSetsTheFlagsAndOpensTheme() {
        SplashActivity activity = launch();
        assertEquals(ThemeActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The counts are those of the stub's default responses.
        assertEquals(3, count(AppContract.RegionEntry.CONTENT_URI));
        assertEquals(4, count(AppContract.ChurchEntry.CONTENT_URI));
        assertEquals(4, count(AppContract.PastorEntry.CONTENT_URI));
        assertEquals(2, count(AppContract.DepartmentEntry.CONTENT_URI));
        assertEquals(2, count(AppContract.OfficeEntry.CONTENT_URI));
        assertEquals(2, count(AppContract.DateEntry.CONTENT_URI));
        assertEquals(2, count(AppContract.InfosEntry.CONTENT_URI));
        assertEquals(2, count(AppContract.MissionEntry.CONTENT_URI));
        assertEquals(2, count(AppContract.MinistryEntry.CONTENT_URI));
        for (int flag : FLAGS) {
            assertTrue(app.getString(flag), prefs.getBoolean(app.getString(flag), false));
        }
    }

    @Test
    public void launchWithEveryFlagSetMakesNoRequestAndOpensTheme() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int flag : FLAGS) {
            editor.putBoolean(app.getString(flag), true);
        }
        editor.commit();
        SplashActivity activity = launch();
        // No wait is needed here: with every flag set, ThemeActivity is started during setup.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(api.requests().isEmpty());
    }

    @Test
    public void failedDataSetsShowUnknownErrorAndRetryFetchesOnlyThem() {
        // A 500 on departments, an empty array for pastors and a "null" body for infos each leave
        // their flag false. An empty list counts as a failure, like an HTTP error, and the message
        // is unknown_error.
        api.respond("departments", new MockResponse().setResponseCode(500));
        api.respond("pastors", new MockResponse().setBody("[]"));
        api.respond("infos", new MockResponse().setBody("null"));
        SplashActivity activity = launch();
        waitForEveryFlag();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_layout).getVisibility());
        assertEquals(app.getString(R.string.unknown_error), ((TextView) activity.findViewById(R.id.error)).getText().toString());
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_department_fetched), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_pastor_fetched), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_infos_fetched), true));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Restores the stub's default answers and forgets the earlier requests, so only the
        // retry's requests are counted.
        api.clearResponses();
        api.requests().clear();
        activity.findViewById(R.id.retry).performClick();
        // The retry layout hides as soon as the button is clicked, before any download ends.
        assertEquals(View.GONE, activity.findViewById(R.id.retry_layout).getVisibility());
        assertEquals(ThemeActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        // The pastor set asks for regions, churches and pastors. The set comparison and the size
        // check together mean each of the five paths is requested exactly once.
        List<String> expected = Arrays.asList("regions", "churches", "pastors", "departments", "infos");
        assertEquals(new HashSet<>(expected), new HashSet<>(api.requests()));
        assertEquals(expected.size(), api.requests().size());
    }

    @Test
    public void connectionFailureShowsConnectionError() throws Exception {
        // With the stub stopped, every request fails to connect, and the error text becomes
        // connection_error. api is set to null so stopApi skips it.
        api.stop();
        api = null;
        SplashActivity activity = launch();
        waitForEveryFlag();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_layout).getVisibility());
        assertEquals(app.getString(R.string.connection_error), ((TextView) activity.findViewById(R.id.error)).getText().toString());
    }
}
