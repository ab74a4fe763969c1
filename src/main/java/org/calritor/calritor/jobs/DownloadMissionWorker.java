/*
 * Replaces the local mission table with the list the remote API returns. doWork makes one blocking
 * Retrofit call to getMissionaries and maps each Mission to a row with id, country, city, name,
 * address, phone, email and type. It then deletes every row at the MissionEntry content URI, bulk
 * inserts the new rows, and sets the mission-fetched flag that AddDeviceWorker reports as
 * fetchedMissionaries. Failures from the call, its status or a null body return before the delete,
 * so the old rows stay.
 */
package org.calritor.calritor.jobs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.calritor.calritor.R;
import org.calritor.calritor.WebService;
import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.models.Mission;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadMissionWorker extends Worker {
    public static final String TAG = "DownloadMissionWorker";

    /**
     * Context from WorkManager, used for the content resolver, preferences and string keys.
     */
    private Context mContext;

    public DownloadMissionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Download data from API
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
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
        try {
            final Response<List<Mission>> response = webService.getMissionaries().execute();
            if(!response.isSuccessful()) return Result.failure();

            // Save data to db
            final List<Mission> missionList = response.body();
            // An empty list is not rejected; it passes through, empties the table and still marks
            // missions as fetched.
            if(missionList == null) return Result.failure();
            // Eight columns per mission; three missions give three rows, copied into an array of
            // length three because bulkInsert takes an array.
            Vector<ContentValues> cVVector = new Vector<>(missionList.size());
            for(final Mission mission: missionList ) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("id", mission.id);
                contentValues.put("country", mission.country);
                contentValues.put("city", mission.city);
                contentValues.put("name", mission.name);
                contentValues.put("address", mission.address);
                contentValues.put("phone", mission.phone);
                contentValues.put("email", mission.email);
                contentValues.put("type", mission.type);
                cVVector.add(contentValues);
            }
            // Clears all rows first so that missions removed on the server disappear locally after
            // the insert.
            getContentResolver().delete(AppContract.MissionEntry.CONTENT_URI,null, null);
            ContentValues[] cvArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContentResolver().bulkInsert(AppContract.MissionEntry.CONTENT_URI, cvArray);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written only after the insert; commit stores it synchronously before success is
            // returned.
            editor.putBoolean(mContext.getString(R.string.pref_key_mission_fetched), true);
            editor.commit();
            return Result.success();
        } catch (IOException e) {
            return Result.failure();
        }
    }

    /**
     * Routes the resolver calls through the stored context.
     */
    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
}
