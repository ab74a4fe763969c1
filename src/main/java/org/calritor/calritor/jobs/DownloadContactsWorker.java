/*
 * Replaces the local contact rows with a fresh list from the remote API. doWork fetches the list
 * through a blocking Retrofit call and maps each Contact to a ContentValues row with id and
 * contact columns. It then deletes all rows at the MinistryEntry content URI, bulk inserts the new
 * rows, and sets the contact-fetched flag that AddDeviceWorker later reports. An empty list is
 * accepted, which leaves the table empty and the flag set. A null body, non-2xx status or I/O
 * error ends as failure before the table is touched.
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
import org.calritor.calritor.models.Contact;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadContactsWorker extends Worker {
    public static final String TAG = "DownloadContactsWorker";

    /**
     * Held so that the private getContentResolver helper and preference access use the same
     * context passed in by WorkManager.
     */
    private Context mContext;

    public DownloadContactsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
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
            final Response<List<Contact>> response = webService.getContacts().execute();
            if(!response.isSuccessful()) return Result.failure();

            // Save data to db
            final List<Contact> contactList = response.body();
            if(contactList == null) return Result.failure();
            // Sized to the list up front; three contacts yield three rows and an array of length
            // three below.
            Vector<ContentValues> cVVector = new Vector<>(contactList.size());
            for(final Contact contact: contactList ) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("id", contact.id);
                contentValues.put("contact", contact.contact);
                cVVector.add(contentValues);
            }
            // A null selection deletes every row, so older contacts missing from the new list do
            // not remain after the insert.
            getContentResolver().delete(AppContract.MinistryEntry.CONTENT_URI, null, null);
            ContentValues[] cvArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            getContentResolver().bulkInsert(AppContract.MinistryEntry.CONTENT_URI, cvArray);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is only ever set to true here, and only after the insert has run.
            editor.putBoolean(mContext.getString(R.string.pref_key_contact_fetched), true);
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
