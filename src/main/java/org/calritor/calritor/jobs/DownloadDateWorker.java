/*
 * Refreshes the stored date table from the remote API. doWork fetches the list of Date objects in
 * one blocking Retrofit call and turns each into a row with id, date and day columns. It then
 * clears every row at the DateEntry content URI, bulk inserts the new rows, and marks the
 * date-fetched preference that AddDeviceWorker reports. Unlike the contact, info and mission
 * workers, it counts an empty list as failure, so previously saved dates survive a reply with no
 * entries.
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
import org.calritor.calritor.models.Date;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadDateWorker extends Worker {

    public static final String TAG = "DownloadDateWorker";

    /**
     * Context from WorkManager, used for the content resolver, the preference file and the key
     * strings.
     */
    private Context mContext;
    
    public DownloadDateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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
            final Response<List<Date>> response = webService.getDates().execute();
            if(!response.isSuccessful()) return Result.failure();

            // Save data to db
            final List<Date> dateList = response.body();
            // Example: a 2xx reply with an empty JSON array returns failure here, before the
            // delete, so the table keeps its old rows and the flag is not changed.
            if(dateList == null || dateList.size() == 0) return Result.failure();
            // One row per Date; the Vector is copied into an array because bulkInsert takes
            // ContentValues[].
            Vector<ContentValues> cVVector = new Vector<>(dateList.size());
            for(final Date date: dateList ) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("id", date.id);
                contentValues.put("date", date.date);
                contentValues.put("day", date.day);
                cVVector.add(contentValues);
            }
            // A null selection removes every row before the insert, so stale dates absent from the
            // new list do not remain.
            getContentResolver().delete(AppContract.DateEntry.CONTENT_URI, null, null);
            ContentValues[] cvArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContentResolver().bulkInsert(AppContract.DateEntry.CONTENT_URI, cvArray);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Set only after the insert, so a failure anywhere above leaves the flag as it was.
            editor.putBoolean(mContext.getString(R.string.pref_key_date_fetched), true);
            editor.commit();
            return Result.success();
        } catch (IOException e) {
            return Result.failure();
        }
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
}
