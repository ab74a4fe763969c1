/*
 * Registers this device with the remote API in one blocking call run by WorkManager. doWork reads
 * the stored FCM token and email from default shared preferences. It turns the seven fetched flags
 * into 1/0 integers; the Download workers set these flags after saving their tables. It sends
 * them, with carrier name, device brand and model, and OS release, through a Retrofit WebService.
 * The work succeeds only when the token passes the length check and the server answers with a 2xx
 * status; every other path reports failure, which WorkManager does not retry.
 */
package org.calritor.calritor.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.calritor.calritor.R;
import org.calritor.calritor.WebService;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddDeviceWorker extends Worker {
    public static final String TAG = "AddDeviceWorker";

    public AddDeviceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Get shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Get FCM token & check length
        String token = sharedPreferences.getString(getApplicationContext().getString(R.string.pref_key_fcm_token),"");
        // The token defaults to an empty string when absent; anything shorter than 100 characters,
        // such as a 99-character value, stops the work before any network use.
        if(token.isEmpty() || token.length() < 100) {
            return Result.failure();
        }

        // Other data
        String email = sharedPreferences.getString(getApplicationContext().getString(R.string.pref_key_email),"");
        // Each flag stays false until the matching Download worker has saved its data, so a device
        // that has only fetched dates sends 0 here and 1 for fetchedDates.
        int fetchedDepartmentChurches = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_department_fetched), false)? 1 : 0;
        int fetchedOfficeBearers = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_office_fetched), false)? 1 : 0;
        int fetchedDates = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_date_fetched), false)? 1 : 0;
        int fetchedInfos = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_infos_fetched), false)? 1 : 0;
        int fetchedMissionaries = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_mission_fetched), false)? 1 : 0;
        int fetchedContacts = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_contact_fetched), false)? 1 : 0;
        int fetchedPastors = sharedPreferences.getBoolean(getApplicationContext().getString(R.string.pref_key_pastor_fetched), false)? 1 : 0;

        // Add device
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of every request and response made through this
        // client.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://admin-api.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        WebService webService = retrofit.create(WebService.class);
        // getSystemService may return null, in which case an empty operator name is sent instead.
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            final Response<?> response = webService.addDevice(
                    token,
                    -1,
                    manager != null ? manager.getNetworkOperatorName() : "",
                    android.os.Build.BRAND + " " + android.os.Build.MODEL,
                    android.os.Build.VERSION.RELEASE,
                    email,
                    fetchedDepartmentChurches,
                    fetchedOfficeBearers,
                    fetchedDates,
                    fetchedInfos,
                    fetchedMissionaries,
                    fetchedContacts,
                    fetchedPastors
            ).execute();
            // Any non-2xx status counts as failure; the response body is never read.
            return response.isSuccessful() ? Result.success() : Result.failure();
        } catch (IOException e) {
            return Result.failure();
        }
    }

    /**
     * Nothing is done on stop, and doWork never checks for it, so an in-flight request still runs
     * until it gets a reply or hits its timeout.
     */
    @Override
    public void onStopped() {
    }
}
