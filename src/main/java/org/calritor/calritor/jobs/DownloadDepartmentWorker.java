/*
 * Downloads the department list from the remote API and stores it as the local department table.
 * doWork runs one blocking Retrofit call and requires a non-null, non-empty body. It maps each
 * Department to a row with id, name, president, contacts and email, wipes all rows at the
 * DepartmentEntry content URI, and bulk inserts the new rows. It then sets the department-fetched
 * flag, which AddDeviceWorker reports as fetchedDepartmentChurches. Every early exit happens
 * before the delete, so a failed run leaves the old table in place.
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
import org.calritor.calritor.models.Department;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadDepartmentWorker extends Worker {
    public static final String TAG = "DownloadDepartmentWorker";

    /**
     * Final, so the context used for the resolver and preferences stays the one passed by
     * WorkManager for the whole run.
     */
    private final Context mContext;

    public DownloadDepartmentWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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
            final Response<List<Department>> response = webService.getDepartments().execute();
            if(!response.isSuccessful())
                return Result.failure();

            // Save data to db
            final List<Department> departments = response.body();
            if(departments == null) return Result.failure();
            // A 2xx reply with zero departments is treated as failure, which keeps the previously
            // saved departments rather than clearing them.
            if(departments.size() <= 0) return Result.failure();
            // Five columns per department; the Vector becomes a ContentValues array because
            // bulkInsert takes an array.
            Vector<ContentValues> cVVector = new Vector<>(departments.size());
            for(final Department dept: departments ) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("id", dept.id);
                contentValues.put("name", dept.name);
                contentValues.put("president", dept.president);
                contentValues.put("contacts", dept.contacts);
                contentValues.put("email", dept.email);
                cVVector.add(contentValues);
            }
            // A null selection removes every row, so stale departments missing from the new list
            // do not remain after the insert.
            getContentResolver().delete(AppContract.DepartmentEntry.CONTENT_URI, null, null);
            ContentValues[] cvArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContentResolver().bulkInsert(AppContract.DepartmentEntry.CONTENT_URI, cvArray);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written with commit so the flag is stored synchronously before success is returned;
            // AddDeviceWorker reads this key.
            editor.putBoolean(mContext.getString(R.string.pref_key_department_fetched), true);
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
