/*
 * Asks the remote API whether the user identified by the stored FCM token and email holds a
 * subscription, and caches the answer in default shared preferences. doWork checks both preference
 * values and makes one blocking Retrofit call. It writes the subscribed flag and expiration date
 * only when the reply carries code 1; other codes finish as success with the cached values left
 * untouched. Missing prerequisites, non-2xx replies, an empty body or an I/O error end as failure.
 */
package org.calritor.calritor.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.calritor.calritor.R;
import org.calritor.calritor.WebService;
import org.calritor.calritor.models.ResponseSubscribed;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckUserSubscriptionWorker extends Worker {
    public static final String TAG = "CheckUserSubscriptionWorker";

    /**
     * Context given by WorkManager, used for preference keys and the preference file.
     */
    private Context mContext;

    public CheckUserSubscriptionWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Get shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Get FCM token & check length
        String token = sharedPreferences.getString(mContext.getString(R.string.pref_key_fcm_token),"");
        if(token.isEmpty() || token.length() < 100) {
            return Result.failure();
        }

        String email = sharedPreferences.getString(mContext.getString(R.string.pref_key_email), "");
        // Without an email there is nothing to look up, so the check fails before any client is
        // built.
        if(email.isEmpty()) return Result.failure();

        // Check if user subscribed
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
            final Response<ResponseSubscribed> response = webService.checkUserSubscription(token, email).execute();
            if(!response.isSuccessful()) return Result.failure();
            final ResponseSubscribed responseObject = response.body();
            if(responseObject == null) return Result.failure();
            // Example: a reply with code 0 returns success here and keeps whatever subscription
            // state was stored before.
            if(responseObject.code != 1) {
                return Result.success();
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(mContext.getString(R.string.pref_key_subscribed), responseObject.subscribed);
            editor.putString(mContext.getString(R.string.pref_key_expiration_date), responseObject.expiration_date);
            // commit writes synchronously on the worker thread, so the new values are on disk
            // before success is reported.
            editor.commit();
            return Result.success();
        } catch (IOException e) {
            return Result.failure();
        }
    }
}
