/*
 * Downloads the member list from the web service in one blocking request and replaces the rows
 * behind AppContract.OfficeEntry.CONTENT_URI with it. It then sets a boolean preference so that
 * other code can tell the data has been fetched. doWork builds its own OkHttp client and Retrofit
 * instance on each run and maps each Member into ContentValues keyed by column name. It then
 * deletes the old rows and bulk-inserts the new set. An unsuccessful HTTP status, a missing or
 * empty body, or an IOException ends the run with Result.failure.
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
import org.calritor.calritor.models.Member;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadOfficeWorker extends Worker {
    /**
     * Context given to the constructor, used for the content resolver, the default preferences and
     * string resources.
     */
    private Context mContext;
    public static final String TAG = "DownloadOfficeWorker";

    public DownloadOfficeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    /**
     * Runs on WorkManager's background thread, so the synchronous execute call below does not
     * block the UI. It returns success only after the table has been replaced and the flag
     * committed.
     */
    @NonNull
    @Override
    public Result doWork() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and the full body of each request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Connect and read each get up to five minutes before OkHttp gives up with an IOException.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://admin.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        WebService webService = retrofit.create(WebService.class);

        Call<List<Member>> call = webService.getMembers();
        try {
            Response<List<Member>> response = call.execute();
            // Non-2xx statuses return here, before anything is deleted.
            if (!response.isSuccessful()) {
                return Result.failure();
            }
            List<Member> data = response.body();
            // This check comes before the delete, so a null body or an empty list leaves the rows
            // already stored in place.
            if (data == null || data.size()==0) {
                return Result.failure();
            }

            final Vector<ContentValues> cVVector = new Vector<ContentValues>(data.size());
            for (Member member:data) {
                ContentValues cv = new ContentValues();
                cv.put("id", member.id);
                cv.put("name", member.name);
                cv.put("function", member.function);
                cv.put("description", member.description);
                cv.put("photo", member.photo);
                cv.put("contacts", member.contacts);
                cv.put("email", member.email);
                cVVector.add(cv);
            }

            // A null selection with null args asks the provider to delete all rows. The bulkInsert
            // that follows then fills the table from this download alone.
            getContentResolver().delete(AppContract.OfficeEntry.CONTENT_URI, null, null);
            ContentValues[] contentValues = new ContentValues[cVVector.size()];
            cVVector.toArray(contentValues);
            getContentResolver().bulkInsert(AppContract.OfficeEntry.CONTENT_URI, contentValues);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            // Set only after the insert. commit writes synchronously, so the flag is stored before
            // success is returned.
            editor.putBoolean(mContext.getString(R.string.pref_key_office_fetched), true);
            editor.commit();

        } catch (IOException e) {
            // An IOException is reported as failure rather than retry, so WorkManager does not
            // back off and rerun this attempt.
            return Result.failure();
        }

        return Result.success();
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
}
