/*
 * Tests ThemeActivity under Robolectric: the sorted region list, the pastor search, the
 * phone-number dialogs, the reload dialog on a subscription change and the refresh done on
 * opening. Several tests put rows straight into the app's content provider before calling open.
 * Each test then uses Wait.until or an idled main looper before reading views, because lists fill
 * and dialogs appear only after queued work runs. Dialogs are looked up by fragment tag and read
 * through items and title. Only the last test starts the ApiStub server.
 */
package org.calritor.calritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.Map;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.fragments.PhoneDialogFragment;
import org.calritor.calritor.fragments.ReloadAppDialogFragment;
import org.calritor.calritor.stubs.ApiStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void runWorkHere() {
        // With a SynchronousExecutor, work the activity enqueues runs on the enqueuing thread, so
        // no background worker thread is left running after a test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * Reads the arguments as alternating keys and values and stores each value as its
     * String.valueOf text. For example, row("id", 1, "name", "Nord") gives id="1" and name="Nord".
     * An odd argument count makes the last key read past the array end and throw.
     */
    private static ContentValues row(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return values;
    }

    private void insert(Uri uri, ContentValues... rows) {
        app.getContentResolver().bulkInsert(uri, rows);
    }

    /**
     * Inserted out of name order (Nord, Abidjan, Centre) so the tests can check sorting. One
     * contact string holds a leading plus part and a '-', another a '/'.
     */
    private void insertRegions() {
        insert(AppContract.RegionEntry.CONTENT_URI,
                row("id", 1, "name", "Nord", "president", "Paul", "contacts", "+225 01 02 03 04-05 06 07 08", "email", "n@x.example"),
                row("id", 2, "name", "Abidjan", "president", "Marc", "contacts", "27 20 30 40", "email", "a@x.example"),
                row("id", 3, "name", "Centre", "president", "Jean", "contacts", "07 11/05 44", "email", "c@x.example"));
    }

    /**
     * setup() takes the activity through create, start and resume with its views attached.
     */
    private ThemeActivity open() {
        return Robolectric.buildActivity(ThemeActivity.class).setup().get();
    }

    /**
     * Passes a row view, its position and its id as a real tap would. It then idles the main
     * looper so work posted by the click, such as showing a dialog fragment, has run before the
     * caller looks for it.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * If no fragment has that tag, this throws NullPointerException and the test errors.
     */
    private static AlertDialog dialog(ThemeActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String[] items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] items = new String[list.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(list.getItemAtPosition(i));
        }
        return items;
    }

    /**
     * AlertDialog puts its title in the AppCompat alertTitle view, so the text is read from there.
     */
    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void regionsAreListedAToZAndATapOffersToCallTheirNumbers() {
        insertRegions();
        ThemeActivity activity = open();
        ListView regions = activity.findViewById(R.id.region);
        // The rows come from an asynchronous load, so all three must be there before any is read.
        Wait.until(() -> regions.getCount() == 3);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) regions.getAdapter().getView(i, null, regions).findViewById(R.id.name)).getText().toString();
        }
        // Inserted as Nord, Abidjan, Centre, the rows must come back sorted by name.
        assertEquals("Abidjan Centre Nord", String.join(" ", names));
        assertEquals(View.GONE, activity.findViewById(R.id.region_empty).getVisibility());

        // After sorting, position 2 is Nord. Its "+225 01 02 03 04-05 06 07 08" is expected as two
        // numbers split at '-', with spaces and the leading "+225 " part gone.
        click(regions, 2);
        AlertDialog dialog = dialog(activity, PhoneDialogFragment.TAG);
        assertEquals("Appeler", title(dialog));
        assertEquals("01020304 05060708", String.join(" ", items(dialog)));
    }

    @Test
    public void noRegionShowsTheEmptyView() {
        ThemeActivity activity = open();
        ListView regions = activity.findViewById(R.id.region);
        // With no rows the count stays 0 either way, so the test waits for the adapter to receive
        // its cursor, the point where the empty view is settled.
        Wait.until(() -> ((android.widget.CursorAdapter) regions.getAdapter()).getCursor() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.region_empty).getVisibility());
    }

    @Test
    public void pastorSearchSuggestsListsWithChurchAndCounts() {
        // Two of the three pastors are named Samuel, and they belong to different churches.
        insert(AppContract.ChurchEntry.CONTENT_URI,
                row("id", 10, "name", "Korhogo", "region_id", 1),
                row("id", 11, "name", "Bouaké", "region_id", 3));
        insert(AppContract.PastorEntry.CONTENT_URI,
                row("id", 100, "name", "Samuel Koné", "phone", "07 01 01", "church_id", 10),
                row("id", 101, "name", "Daniel Koffi", "phone", "05 02 02", "church_id", 11),
                row("id", 102, "name", "Samuel Diallo", "phone", "01 03-01 04", "church_id", 11));
        ThemeActivity activity = open();
        AutoCompleteTextView pastor = activity.findViewById(R.id.pastor);
        View card = activity.findViewById(R.id.cardview);
        View search = activity.findViewById(R.id.search);
        TextView message = activity.findViewById(R.id.message);
        ListView results = activity.findViewById(R.id.results);

        pastor.requestFocus();
        pastor.setText("Samu");
        // "Samu" matches both Samuel rows but not Daniel Koffi, so the filtered suggestions settle
        // at 2.
        Wait.until(() -> pastor.getAdapter().getCount() == 2);

        pastor.setText("Samuel");
        activity.findViewById(R.id.send).performClick();
        // A search swaps the card for the search button and shows a count message above the
        // results.
        Wait.until(() -> results.getCount() == 2);
        assertEquals("2 pasteurs trouvés", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());
        // Samuel Diallo comes before Samuel Koné, so the results are expected in name order.
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("Samuel Diallo", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("Bouaké", ((TextView) first.findViewById(R.id.church_name)).getText().toString());

        // The search button undoes the result view: the card comes back and the button hides.
        search.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, search.getVisibility());

        // An empty name is refused with a toast and leaves the earlier two results in the list.
        pastor.setText("");
        activity.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Veuillez saisir le nom d'un pasteur.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, results.getCount());

        // Row 0 is Samuel Diallo, whose "01 03-01 04" is expected as two numbers split at '-' with
        // spaces removed.
        click(results, 0);
        assertEquals("0103 0104", String.join(" ", items(dialog(activity, PhoneDialogFragment.TAG))));
    }

    @Test
    public void pickingANumberDialsIt() {
        insertRegions();
        ThemeActivity activity = open();
        ListView regions = activity.findViewById(R.id.region);
        Wait.until(() -> regions.getCount() == 3);
        // Row 1 is Centre, with "07 11/05 44". Item 1 of its dialog, the second number, must open
        // the dialer on tel:0544 rather than place a call.
        click(regions, 1);
        click(dialog(activity, PhoneDialogFragment.TAG).getListView(), 1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0544"), dial.getData());
    }

    @Test
    public void subscriptionTurningActiveOffersAReloadThatRestartsTheApp() {
        ThemeActivity activity = open();
        // The preferences change after the activity is open, so the dialog can only come from the
        // activity reacting to that change.
        prefs.edit()
                .putString(app.getString(R.string.pref_key_expiration_date), "2027-06-30 18:30:00")
                .putBoolean(app.getString(R.string.pref_key_subscribed), true)
                .commit();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(ReloadAppDialogFragment.TAG) != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReloadAppDialogFragment.TAG);
        // Neither back nor an outside tap may dismiss the dialog.
        assertFalse(fragment.isCancelable());
        AlertDialog dialog = dialog(activity, ReloadAppDialogFragment.TAG);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Only the opening words and the year are checked, which leaves the date's written form to
        // the activity.
        assertTrue(message, message.startsWith("Votre abonnement expire le ") && message.contains("2027"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags checks that both are set and ignores any other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void openingRefreshesTheDataThenRegistersTheDeviceAndChecksTheSubscription() throws Exception {
        ApiStub api = new ApiStub();
        api.start();
        try {
            // The server's subscription check now answers subscribed, with this date, for the
            // email stored below.
            api.subscribe("user@x.example", "2027-01-31 00:00:00");
            prefs.edit()
                    .putString(app.getString(R.string.pref_key_fcm_token), new String(new char[120]).replace('\0', 't'))
                    .putString(app.getString(R.string.pref_key_email), "user@x.example")
                    .commit();
            open();
            // Waiting for both the registered device and the cached subscription flag means every
            // step of the refresh has run before the server stops.
            Wait.until(() -> api.devices().size() == 1 && prefs.contains(app.getString(R.string.pref_key_subscribed)));
        } finally {
            api.stop();
        }
        try (Cursor cursor = app.getContentResolver().query(AppContract.MissionEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        Map<String, String> device = api.devices().get(0);
        // All seven fetched flags read "1" in the registration form, so the device was registered
        // only after every download had set its flag.
        for (String flag : new String[]{"department_churches", "office_bearers", "dates", "infos", "missionaries", "contacts", "pastors"}) {
            assertEquals(flag, "1", device.get("fetched_" + flag));
        }
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_subscribed), false));
        assertEquals("2027-01-31 00:00:00", prefs.getString(app.getString(R.string.pref_key_expiration_date), null));
    }
}
