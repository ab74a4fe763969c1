/*
 * Hosts the pastor search and the region list, and turns a phone number chosen in either one into
 * a call dialog and then a dial intent. On a fresh start it queues seven downloads to run in
 * parallel. AddDeviceWorker is chained after all of them, and a subscription check runs on its
 * own. While the screen is resumed it listens to the default shared preferences, so a subscription
 * flag turning true offers to reload the app. The listener is added in onResume and removed in
 * onPause, so changes made while the screen is paused go unseen.
 */
package org.calritor.calritor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Arrays;

import org.calritor.calritor.fragments.PhoneDialogFragment;
import org.calritor.calritor.fragments.RegionFragment;
import org.calritor.calritor.fragments.ReloadAppDialogFragment;
import org.calritor.calritor.fragments.SearchPastorFragment;
import org.calritor.calritor.jobs.AddDeviceWorker;
import org.calritor.calritor.jobs.CheckUserSubscriptionWorker;
import org.calritor.calritor.jobs.DownloadContactsWorker;
import org.calritor.calritor.jobs.DownloadDateWorker;
import org.calritor.calritor.jobs.DownloadDepartmentWorker;
import org.calritor.calritor.jobs.DownloadInfosWorker;
import org.calritor.calritor.jobs.DownloadMissionWorker;
import org.calritor.calritor.jobs.DownloadOfficeWorker;
import org.calritor.calritor.jobs.DownloadRegionWorker;

/**
 * Main screen opened by SplashActivity: the pastor search above the regions. A tapped region or
 * pastor opens the call dialog, and a picked number is dialled.
 */
public class ThemeActivity extends AppCompatActivity implements
        RegionFragment.OnRegionFragmentInteractionListener,
        SearchPastorFragment.OnSearchPastorFragmentInteractionListener,
        PhoneDialogFragment.OnPhoneDialogFragmentInteractionListener,
        ReloadAppDialogFragment.OnReloadAppDialogFragmentInteractionListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreate. The same instance must be used to register and unregister, or the listener
     * would stay attached.
     */
    private SharedPreferences mSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // savedInstanceState is null only on a fresh creation, so a rotation or a recreated
        // activity does not queue the same downloads again.
        if (savedInstanceState == null) {
            enqueueWork();
        }
    }

    /**
     * Refreshes the data in the background, then registers the device with the flags the
     * downloads set, and checks the subscription.
     */
    private void enqueueWork() {
        WorkManager workManager = WorkManager.getInstance(this);
        // beginWith takes the list as parallel prerequisites, and then makes AddDeviceWorker wait
        // for every one of them. By WorkManager's rules, a failed prerequisite fails the dependent
        // request too, so the device is registered only after every download succeeds.
        workManager.beginWith(Arrays.asList(
                        OneTimeWorkRequest.from(DownloadRegionWorker.class),
                        OneTimeWorkRequest.from(DownloadDepartmentWorker.class),
                        OneTimeWorkRequest.from(DownloadOfficeWorker.class),
                        OneTimeWorkRequest.from(DownloadDateWorker.class),
                        OneTimeWorkRequest.from(DownloadInfosWorker.class),
                        OneTimeWorkRequest.from(DownloadMissionWorker.class),
                        OneTimeWorkRequest.from(DownloadContactsWorker.class)))
                .then(OneTimeWorkRequest.from(AddDeviceWorker.class))
                .enqueue();
        // Enqueued apart from the chain, so the subscription check neither waits for the downloads
        // nor depends on their outcome.
        workManager.enqueue(OneTimeWorkRequest.from(CheckUserSubscriptionWorker.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the activity is only a listener while it is in
        // the foreground.
        mSharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause to mirror the order in onResume and leave no listener
        // pointing at a paused activity.
        mSharedPref.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * The subscription flag turning true while this screen is shown offers to reload the app.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both conditions are needed: other keys are ignored, and setting the flag to false, or
        // removing it (read with default false), offers no reload.
        if (getString(R.string.pref_key_subscribed).equals(key) && sharedPreferences.getBoolean(key, false)) {
            // May be null if no expiration date was stored; it is passed to the dialog unchanged.
            String expirationDate = sharedPreferences.getString(getString(R.string.pref_key_expiration_date), null);
            ReloadAppDialogFragment.newInstance(expirationDate).show(getSupportFragmentManager(), ReloadAppDialogFragment.TAG);
        }
    }

    @Override
    public void onRegionFragmentInteraction(String phone) {
        // The region list and the search show the same dialog under the same tag, so either path
        // leads to one dialing flow.
        PhoneDialogFragment.newInstance(phone).show(getSupportFragmentManager(), PhoneDialogFragment.TAG);
    }

    @Override
    public void onSearchPastorFragmentInteraction(String phone) {
        PhoneDialogFragment.newInstance(phone).show(getSupportFragmentManager(), PhoneDialogFragment.TAG);
    }

    @Override
    public void onPhoneDialogFragmentInteraction(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is involved.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Restarts the app at the splash screen in a new task, as a subscription push does.
     */
    @Override
    public void onReloadAppDialogFragmentInteraction() {
        // NEW_TASK with CLEAR_TASK removes the current task, this activity included, so the splash
        // screen becomes the only root and reloads the data.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
