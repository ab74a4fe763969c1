/*
 * Shows a splash screen while it fills the app's local content-provider tables from a remote JSON
 * API, then opens ThemeActivity. Seven boolean flags kept in the default SharedPreferences record
 * which groups of tables have been stored; downloadData reads them, starts a request only for each
 * group whose flag is false, and makes no request at all when every flag is true. Each Retrofit
 * callback replaces its table with the fetched rows, sets its own flag, and calls setSuccess once
 * the other six flags are also true, so the last group to succeed opens the next screen. A failure
 * clears that group's flag and shows the error panel, whose retry button runs downloadData again
 * for the groups still missing. initDownload must run before any download method, because it
 * builds the mWebService they all use.
 */
package org.calritor.calritor;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.models.Church;
import org.calritor.calritor.models.Contact;
import org.calritor.calritor.models.Date;
import org.calritor.calritor.models.Department;
import org.calritor.calritor.models.Infos;
import org.calritor.calritor.models.Member;
import org.calritor.calritor.models.Mission;
import org.calritor.calritor.models.Pastor;
import org.calritor.calritor.models.Region;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both ways out of the splash, the stored-data path in downloadData and setSuccess, call finish
 * right after starting ThemeActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Rebuilt on every call to initDownload and used there only to create mWebService.
     */
    private Retrofit mRetrofit;
    /**
     * API proxy that every download method reads; it is null until initDownload runs, which
     * downloadData ensures by calling initDownload first.
     */
    private WebService mWebService;
    /**
     * initDownload shows the spinner panel and hides the retry panel, and setError does the
     * reverse.
     */
    private LinearLayout mProgressbarLayout, mRetryLayout;
    private Button mRetryView;
    /**
     * Shows the message from the most recent setError call; when several requests fail, the one
     * that reports last decides the text.
     */
    private TextView mErrorView;
    /**
     * Holds the seven *_fetched flags, which outlive the activity and app restarts and decide
     * which downloads run.
     */
    private SharedPreferences mSharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses the no-action-bar
        // style.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_splash);
        mProgressbarLayout = findViewById(R.id.progressbar_layout);
        mRetryLayout = findViewById(R.id.retry_layout);
        mRetryView = findViewById(R.id.retry);
        mErrorView = findViewById(R.id.error);
        // Must be loaded before downloadData, which reads the flags straight away.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts the first round at once; on a later launch where every flag is already true, this
        // goes straight to ThemeActivity without a request.
        downloadData();
        // A click reruns downloadData, which rebuilds the client and requests only the groups
        // whose flag is still false.
        mRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadData();
            }
        });

    }

    /**
     * Last step of the region, church and pastor chain, started only from downloadChurch's success
     * path. The single pastor flag stands for all three tables, so it turns true only here, after
     * regions and churches are already stored.
     */
    private void downloadPastor() {
        Call<List<Pastor>> call = mWebService.getPastors();
        // enqueue runs the request in the background, and on Android Retrofit delivers onResponse
        // and onFailure on the main thread, so the callbacks can change views directly.
        call.enqueue(new Callback<List<Pastor>>() {
            @Override
            public void onResponse(Call<List<Pastor>> call, Response<List<Pastor>> response) {
                // isSuccessful means an HTTP 2xx status; any other status is reported with the
                // unknown-error message, not the connection one.
                if (response.isSuccessful()) {
                    List<Pastor> pastors = response.body();
                    // A null body or an empty list counts as a failure, so the stored pastor rows
                    // are left as they were and the flag is cleared.
                    if (pastors != null && pastors.size() > 0) {
                        // The keys put into each row are the column names of the pastor table; the
                        // Vector only collects rows for the array that bulkInsert takes.
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(pastors.size());
                        for (Pastor pastor : pastors) {
                            ContentValues values = new ContentValues();
                            values.put("id", pastor.id);
                            values.put("name", pastor.name);
                            values.put("email", pastor.email);
                            values.put("phone", pastor.phone);
                            values.put("church_id", pastor.church_id);
                            cVVector.add(values);
                        }
                        // The whole table is cleared first so that rows dropped on the server do
                        // not stay next to the new ones; because this runs only after a non-empty
                        // list has arrived, a failed request leaves the old rows in place.
                        getContentResolver().delete(AppContract.PastorEntry.CONTENT_URI, null, null);
                        // The array is sized to the vector, so toArray fills it instead of
                        // allocating another.
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.PastorEntry.CONTENT_URI, cvArray);
                        // The own flag is written before the other six are read, so when this is
                        // the last group to finish, the check below sees every flag true.
                        setPastorSyncStatus(true);
                        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
                        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
                        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
                        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
                        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
                        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
                        // Example: on first launch all groups are requested; if the chain ends
                        // last and the other six groups have succeeded, all six flags read true
                        // here and setSuccess opens the next screen. If any of them is still
                        // pending or has failed, nothing happens here and that group's own
                        // callback decides later.
                        if (department_success && office_success && date_success && infos_success && mission_success && contact_success) {
                            setSuccess();
                        }
                    } else {
                        setPastorSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setPastorSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Pastor>> call, Throwable t) {
                // Transport failures such as no network or a timeout get the connection message;
                // HTTP errors and empty bodies above get the unknown-error message.
                setPastorSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Middle step of the chain: it stores churches and then starts downloadPastor. Churches have
     * no flag of their own, so every failure here clears the pastor flag, and a retry restarts the
     * chain from regions.
     */
    private void downloadChurch() {
        Call<List<Church>> call = mWebService.getChurches();
        call.enqueue(new Callback<List<Church>>() {
            @Override
            public void onResponse(Call<List<Church>> call, Response<List<Church>> response) {
                if (response.isSuccessful()) {
                    List<Church> churches = response.body();
                    // An empty or missing list stops the chain here and keeps the previous church
                    // rows.
                    if (churches != null && churches.size() > 0) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(churches.size());
                        for (Church church : churches) {
                            ContentValues values = new ContentValues();
                            values.put("id", church.id);
                            values.put("name", church.name);
                            values.put("schedule", church.schedule);
                            values.put("lat", church.lat);
                            values.put("lng", church.lng);
                            values.put("region_id", church.region_id);
                            cVVector.add(values);
                        }
                        // The church table is replaced only once a usable list is in hand; delete
                        // comes before bulkInsert so the table ends up holding the fetched rows
                        // and none from before.
                        getContentResolver().delete(AppContract.ChurchEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.ChurchEntry.CONTENT_URI, cvArray);
                        // Pastors are requested only after churches are stored, so the three steps
                        // of the chain run one after another and never overlap.
                        downloadPastor();
                    } else {
                        setPastorSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setPastorSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Church>> call, Throwable t) {
                setPastorSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * First step of the chain, started by downloadData when the pastor flag is false. It stores
     * regions and calls downloadChurch; it sets no flag on success, since only downloadPastor
     * marks the chain done.
     */
    private void downloadRegion() {
        Call<List<Region>> call = mWebService.getRegions();
        call.enqueue(new Callback<List<Region>>() {
            @Override
            public void onResponse(Call<List<Region>> call, Response<List<Region>> response) {
                if (response.isSuccessful()) {
                    List<Region> regions = response.body();
                    // An empty region list is treated as an error and halts the chain before
                    // churches or pastors are requested.
                    if (regions != null && regions.size() > 0) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(regions.size());
                        for (Region region : regions) {
                            ContentValues values = new ContentValues();
                            values.put("id", region.id);
                            values.put("name", region.name);
                            values.put("president", region.president);
                            values.put("contacts", region.contacts);
                            values.put("email", region.email);
                            cVVector.add(values);
                        }
                        getContentResolver().delete(AppContract.RegionEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.RegionEntry.CONTENT_URI, cvArray);
                        downloadChurch();
                    } else {
                        setPastorSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setPastorSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Region>> call, Throwable t) {
                setPastorSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * A group of its own: it runs at the same time as the other groups and, unlike the chain, sets
     * its own department flag on success.
     */
    private void downloadDepartment() {
        Call<List<Department>> call = mWebService.getDepartments();
        call.enqueue(new Callback<List<Department>>() {
            @Override
            public void onResponse(Call<List<Department>> call, Response<List<Department>> response) {
                if (response.isSuccessful()) {
                    List<Department> departments = response.body();
                    // At least one department is required; an empty list keeps the old rows and
                    // shows the unknown-error message.
                    if (departments != null && departments.size() > 0) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(departments.size());
                        for (Department department : departments) {
                            ContentValues values = new ContentValues();
                            values.put("id", department.id);
                            values.put("name", department.name);
                            values.put("president", department.president);
                            values.put("contacts", department.contacts);
                            values.put("email", department.email);
                            cVVector.add(values);
                        }
                        getContentResolver().delete(AppContract.DepartmentEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.DepartmentEntry.CONTENT_URI, cvArray);
                        // Flag first, then the check of the other six, so that the last group to
                        // finish opens the next screen, as in downloadPastor.
                        setDepartmentSyncStatus(true);
                        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
                        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
                        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
                        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
                        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
                        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
                        // Example: on a retry after only the departments failed, the other six
                        // flags were set in the earlier round, so this single callback opens
                        // ThemeActivity.
                        if (office_success && date_success && infos_success && pastor_success && mission_success && contact_success) {
                            setSuccess();
                        }
                    } else {
                        setDepartmentSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setDepartmentSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Department>> call, Throwable t) {
                setDepartmentSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Members from getMembers are stored in the office table and set the office flag, so the
     * method, model, table and flag names differ but describe one group.
     */
    private void downloadOffice() {
        Call<List<Member>> call = mWebService.getMembers();
        call.enqueue(new Callback<List<Member>>() {
            @Override
            public void onResponse(Call<List<Member>> call, Response<List<Member>> response) {
                if (response.isSuccessful()) {
                    List<Member> members = response.body();
                    // A non-empty list is required, as for departments; an empty one keeps the
                    // stored office rows.
                    if (members != null && members.size() > 0) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(members.size());
                        for (Member member : members) {
                            ContentValues values = new ContentValues();
                            values.put("id", member.id);
                            values.put("name", member.name);
                            values.put("function", member.function);
                            values.put("description", member.description);
                            values.put("photo", member.photo);
                            values.put("contacts", member.contacts);
                            values.put("email", member.email);
                            cVVector.add(values);
                        }
                        getContentResolver().delete(AppContract.OfficeEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.OfficeEntry.CONTENT_URI, cvArray);
                        setOfficeSyncStatus(true);
                        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
                        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
                        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
                        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
                        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
                        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
                        if (pastor_success && department_success && date_success && infos_success && mission_success && contact_success) {
                            setSuccess();
                        }
                    } else {
                        setOfficeSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setOfficeSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Member>> call, Throwable t) {
                setOfficeSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Date here is the app's model type from the models package, not java.util.Date; its id, date
     * and day fields are stored as received.
     */
    private void downloadDate() {
        Call<List<Date>> call = mWebService.getDates();
        call.enqueue(new Callback<List<Date>>() {
            @Override
            public void onResponse(Call<List<Date>> call, Response<List<Date>> response) {
                if (response.isSuccessful()) {
                    List<Date> dates = response.body();
                    // An empty date list is rejected like the groups above and leaves the stored
                    // dates in place.
                    if (dates != null && dates.size() > 0) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(dates.size());
                        for (Date date : dates) {
                            ContentValues values = new ContentValues();
                            values.put("id", date.id);
                            values.put("date", date.date);
                            values.put("day", date.day);
                            cVVector.add(values);
                        }
                        getContentResolver().delete(AppContract.DateEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.DateEntry.CONTENT_URI, cvArray);
                        setDateSyncStatus(true);
                        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
                        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
                        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
                        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
                        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
                        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
                        if (pastor_success && department_success && office_success && infos_success && mission_success && contact_success) {
                            setSuccess();
                        }
                    } else {
                        setDateSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setDateSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Date>> call, Throwable t) {
                setDateSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Same pattern as the groups above, except that only a null body is treated as an error.
     */
    private void downloadInfos() {
        Call<List<Infos>> call = mWebService.getInfos();
        call.enqueue(new Callback<List<Infos>>() {
            @Override
            public void onResponse(Call<List<Infos>> call, Response<List<Infos>> response) {
                if (response.isSuccessful()) {
                    List<Infos> infos = response.body();
                    // An empty list passes this check: the infos table is cleared, no rows are
                    // inserted, and the infos flag is still set to true, so a server with no
                    // entries does not hold the splash back.
                    if (infos != null) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(infos.size());
                        for (Infos info : infos) {
                            ContentValues values = new ContentValues();
                            values.put("id", info.id);
                            values.put("published_date", info.published_date);
                            values.put("title", info.title);
                            values.put("intro", info.intro);
                            values.put("content", info.content);
                            values.put("url", info.url);
                            values.put("image", info.image);
                            cVVector.add(values);
                        }
                        getContentResolver().delete(AppContract.InfosEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.InfosEntry.CONTENT_URI, cvArray);
                        setInfosSyncStatus(true);
                        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
                        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
                        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
                        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
                        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
                        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
                        if (pastor_success && department_success && office_success && mission_success && date_success && contact_success) {
                            setSuccess();
                        }
                    } else {
                        setInfosSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setInfosSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Infos>> call, Throwable t) {
                setInfosSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Missionaries from getMissionaries are stored in the mission table; as with infos, an empty
     * list is accepted, leaves the table empty and still sets the flag.
     */
    private void downloadMission() {
        Call<List<Mission>> call = mWebService.getMissionaries();
        call.enqueue(new Callback<List<Mission>>() {
            @Override
            public void onResponse(Call<List<Mission>> call, Response<List<Mission>> response) {
                if (response.isSuccessful()) {
                    List<Mission> missions = response.body();
                    if (missions != null) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(missions.size());
                        for (Mission mission : missions) {
                            ContentValues values = new ContentValues();
                            values.put("id", mission.id);
                            values.put("country", mission.country);
                            values.put("city", mission.city);
                            values.put("name", mission.name);
                            values.put("address", mission.address);
                            values.put("phone", mission.phone);
                            values.put("email", mission.email);
                            values.put("type", mission.type);
                            cVVector.add(values);
                        }
                        // Clearing happens even when the list is empty, so a server reply with no
                        // missions removes any rows stored earlier.
                        getContentResolver().delete(AppContract.MissionEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.MissionEntry.CONTENT_URI, cvArray);
                        setMissionSyncStatus(true);
                        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
                        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
                        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
                        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
                        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
                        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
                        if (pastor_success && department_success && office_success && infos_success && date_success && contact_success) {
                            setSuccess();
                        }
                    } else {
                        setMissionSyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setMissionSyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Mission>> call, Throwable t) {
                setMissionSyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Contacts are stored in the ministry table, and setMinistrySyncStatus writes the contact key
     * that downloadData and the other callbacks read for this group.
     */
    private void downloadContacts() {
        Call<List<Contact>> call = mWebService.getContacts();
        call.enqueue(new Callback<List<Contact>>() {
            @Override
            public void onResponse(Call<List<Contact>> call, Response<List<Contact>> response) {
                if (response.isSuccessful()) {
                    List<Contact> contacts = response.body();
                    // Only null is rejected; an empty contact list clears the table and still
                    // counts as fetched.
                    if (contacts != null) {
                        Vector<ContentValues> cVVector = new Vector<ContentValues>(contacts.size());
                        for (Contact contact : contacts) {
                            ContentValues values = new ContentValues();
                            values.put("id", contact.id);
                            values.put("contact", contact.contact);
                            cVVector.add(values);
                        }
                        getContentResolver().delete(AppContract.MinistryEntry.CONTENT_URI, null, null);
                        ContentValues[] cvArray = new ContentValues[cVVector.size()];
                        cVVector.toArray(cvArray);
                        getContentResolver().bulkInsert(AppContract.MinistryEntry.CONTENT_URI, cvArray);
                        setMinistrySyncStatus(true);
                        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
                        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
                        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
                        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
                        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
                        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
                        if (pastor_success && department_success && office_success && infos_success && date_success && mission_success) {
                            setSuccess();
                        }
                    } else {
                        setMinistrySyncStatus(false);
                        setError(getString(R.string.unknown_error));
                    }
                } else {
                    setMinistrySyncStatus(false);
                    setError(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<List<Contact>> call, Throwable t) {
                setMinistrySyncStatus(false);
                setError(getString(R.string.connection_error));
            }
        });
    }

    /**
     * Starts one round: it reads all seven flags once and decides for each group. initDownload
     * runs first even when nothing will be fetched, because the download methods depend on the
     * mWebService it builds and the spinner should be showing.
     */
    private void downloadData() {
        initDownload();
        // Each flag reads as false when the key is missing, so a fresh install fetches every
        // group.
        boolean pastor_success = mSharedPref.getBoolean(getString(R.string.pref_key_pastor_fetched), false);
        boolean department_success = mSharedPref.getBoolean(getString(R.string.pref_key_department_fetched), false);
        boolean office_success = mSharedPref.getBoolean(getString(R.string.pref_key_office_fetched), false);
        boolean date_success = mSharedPref.getBoolean(getString(R.string.pref_key_date_fetched), false);
        boolean infos_success = mSharedPref.getBoolean(getString(R.string.pref_key_infos_fetched), false);
        boolean mission_success = mSharedPref.getBoolean(getString(R.string.pref_key_mission_fetched), false);
        boolean contact_success = mSharedPref.getBoolean(getString(R.string.pref_key_contact_fetched), false);
        if (pastor_success && department_success && office_success && date_success && infos_success && mission_success && contact_success) {
            // Every table was stored on an earlier run, so no request is made and the stored rows
            // are used as they are. The splash finishes, so Back leaves the app from ThemeActivity.
            startActivity(new Intent(SplashActivity.this, ThemeActivity.class));
            finish();
        } else {
            // Regions, churches and pastors are fetched as one chain
            if (!pastor_success) {
                // Example: if only the pastor flag is false, just this chain runs, and when
                // downloadPastor stores its rows it finds the other six flags true and opens
                // ThemeActivity.
                downloadRegion();
            }
            if (!department_success) {
                // Each call only enqueues its request and returns, so all missing groups are in
                // flight together and their callbacks arrive in whatever order the responses come
                // back.
                downloadDepartment();
            }
            if (!office_success) {
                downloadOffice();
            }
            if (!date_success) {
                downloadDate();
            }
            if (!infos_success) {
                downloadInfos();
            }
            if (!mission_success) {
                downloadMission();
            }
            if (!contact_success) {
                downloadContacts();
            }
        }
    }

    /**
     * commit writes synchronously before returning, and the stored flag outlives the app, which is
     * what lets downloadData skip this group next time; the six setters below follow the same
     * pattern for their own keys.
     */
    private void setPastorSyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_pastor_fetched), result);
        editor.commit();
    }

    private void setDepartmentSyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_department_fetched), result);
        editor.commit();
    }

    private void setOfficeSyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_office_fetched), result);
        editor.commit();
    }

    private void setDateSyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_date_fetched), result);
        editor.commit();
    }

    private void setInfosSyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_infos_fetched), result);
        editor.commit();
    }

    private void setMissionSyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_mission_fetched), result);
        editor.commit();
    }

    /**
     * Called only from downloadContacts, for the group stored in the ministry table.
     */
    private void setMinistrySyncStatus(boolean result) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(getString(R.string.pref_key_contact_fetched), result);
        editor.commit();
    }


    /**
     * Called from any failing callback while other requests may still be running; it cancels none
     * of them, and their later successes only set flags, because setSuccess also needs the failed
     * group's flag. The retry panel stays up until the user taps retry.
     */
    private void setError(String message) {
        mProgressbarLayout.setVisibility(View.GONE);
        mErrorView.setText(message);
        mRetryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner, opens ThemeActivity and finishes the splash. The retry panel is not
     * touched, since initDownload hid it when this round started.
     */
    private void setSuccess() {
        mProgressbarLayout.setVisibility(View.GONE);
        Intent intent_success = new Intent(SplashActivity.this, ThemeActivity.class);
        startActivity(intent_success);
        finish();
    }

    /**
     * Runs at the start of every round, retries included, and builds a new OkHttp client and
     * Retrofit instance each time.
     */
    private void initDownload() {
        mProgressbarLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
        // With connect and read timeouts of five minutes each, a stalled request can keep the
        // spinner up that long before onFailure shows the connection message.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        // Gson turns each JSON response into the model list that the callbacks receive; Retrofit
        // requires the base URL to end with a slash so the endpoint paths resolve against it.
        mRetrofit = new Retrofit.Builder()
                .baseUrl("https://church-admin.example/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // create returns the proxy whose methods build the Call objects that each download method
        // enqueues.
        mWebService = mRetrofit.create(WebService.class);
    }
}
