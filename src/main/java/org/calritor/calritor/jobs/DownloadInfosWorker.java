/*
 * Pulls the list of info items from the remote API and rewrites the local infos table with it.
 * doWork performs one blocking Retrofit call and converts each Infos object into a row carrying
 * id, published_date, title, intro, content, url and image. It then deletes every row at the
 * InfosEntry content URI, bulk inserts the new rows, and sets the infos-fetched flag that
 * AddDeviceWorker sends to the server. A null body, non-2xx status or I/O error ends as failure
 * with the table and flag unchanged.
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
import org.calritor.calritor.models.Infos;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadInfosWorker extends Worker {
    public static final String TAG = "DownloadInfosWorker";

    /**
     * Context from WorkManager, kept for the resolver helper, the preference file and key lookup.
     */
    private Context mContext;

    public DownloadInfosWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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
            final Response<List<Infos>> response = webService.getInfos().execute();
            if(!response.isSuccessful()) return Result.failure();

            // Save data to db
            final List<Infos> infosList = response.body();
            // Only null is rejected: an empty list passes, so the delete below clears the table
            // and the flag is still set to true.
            if(infosList == null) return Result.failure();
            // Seven columns per item; for example, two items become two rows and a ContentValues
            // array of length two for bulkInsert.
            Vector<ContentValues> cVVector = new Vector<>(infosList.size());
            for(final Infos infos: infosList ) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("id", infos.id);
                contentValues.put("published_date", infos.published_date);
                contentValues.put("title", infos.title);
                contentValues.put("intro", infos.intro);
                contentValues.put("content", infos.content);
                contentValues.put("url", infos.url);
                contentValues.put("image", infos.image);
                cVVector.add(contentValues);
            }
            // A null selection deletes all rows, so items dropped on the server do not linger
            // locally.
            getContentResolver().delete(AppContract.InfosEntry.CONTENT_URI,null, null);
            ContentValues[] cvArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContentResolver().bulkInsert(AppContract.InfosEntry.CONTENT_URI, cvArray);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Set only after the insert and never cleared here, so it records that a download has
            // been saved at least once.
            editor.putBoolean(mContext.getString(R.string.pref_key_infos_fetched), true);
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
