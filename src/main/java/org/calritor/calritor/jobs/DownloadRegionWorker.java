/*
 * Refreshes three related tables from the web service in a fixed order: regions, then churches,
 * then pastors. Each list comes from its own blocking Retrofit call on one shared WebService. For
 * every list the worker checks the status and body, turns each item into ContentValues keyed by
 * column name, deletes all rows behind the matching AppContract URI and bulk-inserts the new set.
 * Each table is replaced as soon as its own list arrives and before the next request is sent. A
 * failure at the church or pastor step therefore returns Result.failure with the earlier tables
 * already replaced. The boolean preference is set only when all three steps finish.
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
import org.calritor.calritor.models.Church;
import org.calritor.calritor.models.Pastor;
import org.calritor.calritor.models.Region;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadRegionWorker extends Worker {
    public static final String TAG = "DownloadRegionWorker";
    /**
     * Context given to the constructor, used for the content resolver, the default preferences and
     * string resources.
     */
    private final Context mContext;

    public DownloadRegionWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        mContext = context;
    }

    /**
     * Runs on WorkManager's background thread. The three synchronous execute calls run one after
     * another inside a single try, so an IOException from any of them ends the whole run.
     */
    @NonNull
    @Override
    public Result doWork() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full body of all three requests and responses.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Each of the three calls gets up to five minutes to connect and five to read.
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
        // This one WebService instance serves the region, church and pastor requests.
        WebService webService = retrofit.create(WebService.class);

        Call<List<Region>> regionCall = webService.getRegions();
        try {
            Response<List<Region>> response = regionCall.execute();

            // A failed region request returns before any table is touched.
            if (!response.isSuccessful()) {
                return Result.failure();
            }

            List<Region> regionList = response.body();
            // Checked before the delete, so a null or empty region list keeps all three tables as
            // they were.
            if (regionList == null || regionList.size() == 0) {
                return Result.failure();
            }

            final Vector<ContentValues> regionCVV = new Vector<ContentValues>(regionList.size());

            for (Region region : regionList) {

                ContentValues regionCV = new ContentValues();

                // All Region fields are Strings, so every column, id included, is put as text.
                regionCV.put("id", region.id);
                regionCV.put("name", region.name);
                regionCV.put("president", region.president);
                regionCV.put("contacts", region.contacts);
                regionCV.put("email", region.email);

                regionCVV.add(regionCV);
            }

            // Regions are replaced here, before churches are even requested.
            getContentResolver().delete(AppContract.RegionEntry.CONTENT_URI, null, null);
            ContentValues[] regionCVA = new ContentValues[regionCVV.size()];
            regionCVV.toArray(regionCVA);
            getContentResolver().bulkInsert(AppContract.RegionEntry.CONTENT_URI, regionCVA);

            // Reached only after the region table has been replaced. Any failure from here on
            // keeps the new regions.
            Call<List<Church>> churchCall = webService.getChurches();
            Response<List<Church>> churchResponse = churchCall.execute();
            if (!churchResponse.isSuccessful()) {
                return Result.failure();
            }

            List<Church> churchList = churchResponse.body();
            // An empty church list fails after the regions were replaced, and it leaves the church
            // and pastor tables unchanged.
            if (churchList == null || churchList.size() == 0) {
                return Result.failure();
            }

            final Vector<ContentValues> churchCVV = new Vector<>(churchList.size());
            for (Church church :
                    churchList) {
                ContentValues churchCV = new ContentValues();

                churchCV.put("id", church.id);
                churchCV.put("name", church.name);
                churchCV.put("schedule", church.schedule);
                // lat and lng are Strings in Church, so the coordinates go into the table as text
                // rather than numbers.
                churchCV.put("lat", church.lat);
                churchCV.put("lng", church.lng);
                // region_id is copied as received and links each church row to a region id from
                // the list stored above.
                churchCV.put("region_id", church.region_id);

                churchCVV.add(churchCV);
            }

            // Churches are replaced before pastors are requested, just as regions were before
            // churches.
            getContentResolver().delete(AppContract.ChurchEntry.CONTENT_URI, null, null);
            ContentValues[] churchCVA = new ContentValues[churchCVV.size()];
            churchCVV.toArray(churchCVA);
            getContentResolver().bulkInsert(AppContract.ChurchEntry.CONTENT_URI, churchCVA);

            // Third and last request. By now both the region and church tables hold the new data.
            Call<List<Pastor>> pastorCall = webService.getPastors();
            Response<List<Pastor>> pastorResponse = pastorCall.execute();
            if (!pastorResponse.isSuccessful()) {
                return Result.failure();
            }

            List<Pastor> pastorList = pastorResponse.body();
            // An empty pastor list fails with regions and churches already replaced and pastors
            // unchanged.
            if (pastorList == null || pastorList.size() == 0) {
                return Result.failure();
            }

            final Vector<ContentValues> pastorCVV = new Vector<>(pastorList.size());
            for (Pastor pastor : pastorList) {
                ContentValues pastorCV = new ContentValues();

                pastorCV.put("id", pastor.id);
                pastorCV.put("name", pastor.name);
                pastorCV.put("email", pastor.email);
                pastorCV.put("phone", pastor.phone);
                // church_id is copied as received and links each pastor row to a church id stored
                // in the step above.
                pastorCV.put("church_id", pastor.church_id);

                pastorCVV.add(pastorCV);
            }

            // Replacing pastors is the last table change. Only the preference write remains after
            // it.
            getContentResolver().delete(AppContract.PastorEntry.CONTENT_URI, null, null);
            ContentValues[] pastorCVA = new ContentValues[pastorCVV.size()];
            pastorCVV.toArray(pastorCVA);
            getContentResolver().bulkInsert(AppContract.PastorEntry.CONTENT_URI, pastorCVA);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            // Written only after all three tables have been replaced. commit writes synchronously,
            // so the flag is stored before success is returned.
            editor.putBoolean(mContext.getString(R.string.pref_key_pastor_fetched), true);
            editor.commit();

        } catch (IOException e) {
            // Catches an IOException from any of the three execute calls. Tables replaced before
            // the failing call stay replaced.
            return Result.failure();
        }

        return Result.success();
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

}
