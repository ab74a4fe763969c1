/*
 * Receives Firebase Cloud Messaging data messages and either copies server-side record changes
 * into the app's local content provider or stores a subscription status. A sync message carries a
 * type (insert, update or delete), an entity name and a JSON payload. onMessageReceived parses the
 * payload, checks the required fields and a positive id, then calls the ContentResolver with the
 * matching AppContract table URI. Inserts write without looking for an existing row, updates query
 * by id and then update or insert, and deletes remove by id. News changes and a successful
 * subscription are announced through sendNotification, and onNewToken saves each refreshed token
 * and queues AddDeviceWorker.
 */
package org.calritor.calritor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.jobs.AddDeviceWorker;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase creates and calls this service itself: onMessageReceived for each incoming data message
 * and onNewToken when the registration token changes, so no other app code needs to start it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessaging";

    /**
     * Names of the three entries a sync message must carry in its data map; the message is treated
     * as a sync only when all three are present, otherwise the subscription branch is tried.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_ENTITY = "entity";
    private static final String KEY_DATA = "data";

    /**
     * Accepted values of the "type" entry, compared with String.equals by the outer switch; any
     * other value matches no case and the message is dropped without any database call.
     */
    private static final String TYPE_INSERT = "insert";
    private static final String TYPE_UPDATE = "update";
    private static final String TYPE_DELETE = "delete";

    /**
     * Accepted values of the "entity" entry, each tied to one AppContract table URI in every one
     * of the three inner switches; note that the wire values are "infos" and "dates" (plural)
     * while the rest are singular, so senders must use these exact strings.
     */
    private static final String ENTITY_INFOS = "infos";
    private static final String ENTITY_DEPARTMENT = "department";
    private static final String ENTITY_MISSION = "mission";
    private static final String ENTITY_CHURCH = "church";
    private static final String ENTITY_MINISTRY = "ministry";
    private static final String ENTITY_DATE = "dates";
    private static final String ENTITY_OFFICE = "office";
    private static final String ENTITY_PASTOR = "pastor";
    private static final String ENTITY_REGION = "region";

    /**
     * Builder shared across calls only inside sendNotification, which replaces it on every call
     * before building, so no state carries over from one notification to the next.
     */
    NotificationCompat.Builder mNotificationBuilder;

    /**
     * Runs once per received message; every branch either finishes one content provider operation,
     * updates preferences, or does nothing, and nothing is returned or re-thrown to Firebase
     * because each JSON parse failure is caught and printed inside its own case.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that carry only a notification part have an empty data map and are skipped here
        // entirely, so only data payloads ever reach the database or preferences.
        if (remoteMessage.getData().size() > 0) {
            // Check if message contains a data payload.
            Map<String, String> data = remoteMessage.getData();
            // All three keys must be present for a sync; a map holding, say, only "type" and
            // "entity" is not treated as a sync and falls to the "subscribed" check instead.
            if (data.containsKey(KEY_TYPE) &&
                    data.containsKey(KEY_ENTITY) &&
                    data.containsKey(KEY_DATA)) {
                // The entity and payload are read inside each type case rather than here, so every
                // case begins by fetching the same two entries again.
                String type = data.get(KEY_TYPE);
                String entity;
                String payload;
                // Three-way dispatch: insert writes new rows, update upserts by id, delete removes
                // by id; each case then switches again on the entity to pick the table and the
                // field list.
                switch (type) {
                    // Plain insert path: the row is written with its server id and no lookup is
                    // done first, so how a duplicate id is handled is left to the content provider
                    // behind the URI.
                    case TYPE_INSERT:
                        entity = data.get(KEY_ENTITY);
                        payload = data.get(KEY_DATA);
                        // Inner dispatch on the entity name; an unknown name matches no case and
                        // the insert message is ignored.
                        switch (entity) {
                            // Regions need id, name, president, contacts and email; all five must
                            // be present in the JSON or the message is dropped silently.
                            case ENTITY_REGION:
                                // insert
                                try {
                                    // Parsing happens inside the try so malformed JSON throws
                                    // JSONException, which the catch below prints; the region is
                                    // then simply not stored.
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // has() only checks that each key exists, so a key present
                                    // with an empty string still passes and is stored as an empty
                                    // value.
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("president") &&
                                            jsonObject.has("contacts") &&
                                            jsonObject.has("email")) {
                                        // The id is read as text and then parsed, so both a JSON
                                        // number and a numeric string work: {"id": 12} and {"id":
                                        // "12"} both give 12.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String president = jsonObject.optString("president", "");
                                        String contacts = jsonObject.optString("contacts", "");
                                        String email = jsonObject.optString("email", "");
                                        // Ids of zero or below are treated as invalid and nothing
                                        // is written; for example {"id": "0", ...} passes the key
                                        // check but stops here.
                                        if (id > 0) {
                                            // ContentValues keys are the column names, and the id
                                            // is included so the local row keeps the server id
                                            // that later update and delete messages match on with
                                            // "id = ?".
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("name", name);
                                            values.put("president", president);
                                            values.put("contacts", contacts);
                                            values.put("email", email);
                                            // The Uri returned by insert is not examined, so a
                                            // failed insert gives no further action here.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.RegionEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Any parse failure is only printed; the message is not
                                    // retried and no partial row is written, since the insert call
                                    // comes after all fields are read.
                                    e.printStackTrace();
                                }
                                // Ends the region case; without it control would fall into the
                                // office case and try to parse the same payload against the office
                                // fields.
                                break;
                            // Offices need seven keys: id, name, description, contacts, email,
                            // function and photo; the photo value is stored as whatever text the
                            // payload gives.
                            case ENTITY_OFFICE:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // The key list must match the fields read below; adding a
                                    // column means adding it both here and to the values, or
                                    // payloads lacking it would still pass.
                                    if (    jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("description") &&
                                            jsonObject.has("contacts") &&
                                            jsonObject.has("email") &&
                                            jsonObject.has("function") &&
                                            jsonObject.has("photo")
                                    ) {
                                        // Same id handling as regions: text or number parsed to an
                                        // int, with the positive check deciding whether anything
                                        // is written.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String description = jsonObject.optString("description", "");
                                        String contacts = jsonObject.optString("contacts", "");
                                        String email = jsonObject.optString("email", "");
                                        String function = jsonObject.optString("function", "");
                                        String photo = jsonObject.optString("photo", "");
                                        // Rows with a non-positive id are skipped before any
                                        // ContentValues are built.
                                        if (id > 0) {
                                            // All seven values, id included, go into the new
                                            // office row under keys identical to the JSON field
                                            // names.
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("name", name);
                                            values.put("description", description);
                                            values.put("contacts", contacts);
                                            values.put("email", email);
                                            values.put("function", function);
                                            values.put("photo", photo);
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.OfficeEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed office payload is printed and ignored; the table
                                    // is left unchanged.
                                    e.printStackTrace();
                                }
                                break;
                            // Pastors carry a church_id that links them to a church row; the link
                            // is stored as given and the church is not looked up or checked here.
                            case ENTITY_PASTOR:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Five keys required: id, name, phone, email and church_id.
                                    if (
                                            jsonObject.has("id") &&
                                                    jsonObject.has("name") &&
                                                    jsonObject.has("phone") &&
                                                    jsonObject.has("email") &&
                                                    jsonObject.has("church_id")
                                    ) {
                                        // The pastor's own id controls whether the row is written;
                                        // church_id is parsed the same way but is not checked for
                                        // being positive.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String phone = jsonObject.optString("phone", "");
                                        String email = jsonObject.optString("email", "");
                                        // church_id is parsed like the id, so {"church_id": 7} or
                                        // {"church_id": "7"} both store 7, and a zero value is
                                        // stored as 0 rather than skipped.
                                        int church_id = Integer.parseInt(jsonObject.optString("church_id", "0"));
                                        if (id > 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("name", name);
                                            values.put("phone", phone);
                                            values.put("email", email);
                                            values.put("church_id", church_id);
                                            // Insert into the pastor table with the server id,
                                            // ready for later updates or deletes that target it.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.PastorEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Parse failures leave the pastor table untouched.
                                    e.printStackTrace();
                                }
                                break;
                            // News items (the "infos" entity) are the only inserts that also raise
                            // a user notification.
                            case ENTITY_INFOS:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Seven keys required: id, published_date, title, intro,
                                    // content, url and image; published_date is kept as raw text,
                                    // with no date parsing.
                                    if (    jsonObject.has("id") &&
                                            jsonObject.has("published_date") &&
                                            jsonObject.has("title") &&
                                            jsonObject.has("intro") &&
                                            jsonObject.has("content") &&
                                            jsonObject.has("url") &&
                                            jsonObject.has("image")
                                    ) {
                                        // The id check below gates both the insert and the
                                        // notification.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String published_date = jsonObject.optString("published_date", "");
                                        String title = jsonObject.optString("title", "");
                                        String intro = jsonObject.optString("intro", "");
                                        String content = jsonObject.optString("content", "");
                                        // The JSON "url" field is held in a local named
                                        // externalUrl but written back under the same "url" column
                                        // name.
                                        String externalUrl = jsonObject.optString("url", "");
                                        String image = jsonObject.optString("image", "");
                                        // Only a positive id leads to an insert and a
                                        // notification; a rejected news item stays silent.
                                        if (id > 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("published_date", published_date);
                                            values.put("title", title);
                                            values.put("intro", intro);
                                            values.put("content", content);
                                            values.put("url", externalUrl);
                                            values.put("image", image);
                                            // Insert runs before the notification below, so the
                                            // notification is posted only after the insert call
                                            // has returned.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.InfosEntry.CONTENT_URI,
                                                            values
                                                    );
                                            // Notification id 444 is shared by every news
                                            // notification, so a new one replaces the previous
                                            // news entry in the shade instead of stacking; the
                                            // text is a fixed French message, not the item title.
                                            sendNotification(444, "Une nouvelle actualité disponible.");
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed news payload neither inserts nor notifies.
                                    e.printStackTrace();
                                }
                                break;
                            // Churches carry coordinates and a region_id; lat and lng are read as
                            // text first so they can be checked before conversion.
                            case ENTITY_CHURCH:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Six keys required: id, name, schedule, lat, lng and
                                    // region_id.
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("schedule") &&
                                            jsonObject.has("lat") &&
                                            jsonObject.has("lng") &&
                                            jsonObject.has("region_id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String schedule = jsonObject.optString("schedule", "");
                                        // Coordinates stay as strings here; conversion waits until
                                        // the id is known to be valid.
                                        String lat_str = jsonObject.optString("lat", "0");
                                        String lng_str = jsonObject.optString("lng", "0");
                                        // region_id is parsed like the id and stored as given,
                                        // with no check that the region exists.
                                        int region_id = Integer.parseInt(jsonObject.optString("region_id", "0"));
                                        if (id > 0) {
                                            // When Utils.isDouble accepts the text it is parsed,
                                            // otherwise the coordinate is stored as 0; for example
                                            // "4.05" gives 4.05 while text it rejects gives 0.0.
                                            double lat = Utils.isDouble(lat_str) ? Double.parseDouble(lat_str) : 0;
                                            double lng = Utils.isDouble(lng_str) ? Double.parseDouble(lng_str) : 0;
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("name", name);
                                            values.put("schedule", schedule);
                                            values.put("lat", lat);
                                            values.put("lng", lng);
                                            values.put("region_id", region_id);
                                            // The church row is written with both coordinates as
                                            // doubles, so readers of the table get numbers rather
                                            // than the original text.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.ChurchEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Parse failure leaves the church table unchanged.
                                    e.printStackTrace();
                                }
                                break;
                            // Ministry rows have only an id and a single contact text, the
                            // smallest payload of all entities.
                            case ENTITY_MINISTRY:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Only id and contact are required; any other fields in the
                                    // payload are ignored.
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("contact")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String contact = jsonObject.optString("contact", "");
                                        // As for every entity, a non-positive id means nothing is
                                        // stored.
                                        if (id > 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("contact", contact);
                                            // Insert with the server id so later messages can find
                                            // this row.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.MinistryEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed ministry JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // Date entries (wire name "dates") hold a date and a day, both stored
                            // as plain text without parsing.
                            case ENTITY_DATE:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Three keys required: id, date and day.
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("date") &&
                                            jsonObject.has("day")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String date = jsonObject.optString("date", "");
                                        String day = jsonObject.optString("day", "");
                                        // Rows with a non-positive id are ignored.
                                        if (id > 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("date", date);
                                            values.put("day", day);
                                            // Inserted into the table behind AppContract.DateEntry
                                            // with the server id.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.DateEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Parse failure leaves dates unchanged.
                                    e.printStackTrace();
                                }
                                break;
                            // Departments use the same five fields as regions (id, name,
                            // president, contacts, email) but are written to the department table.
                            case ENTITY_DEPARTMENT:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // The key check mirrors the region one; a payload valid for
                                    // one is valid for the other, and only the entity name chooses
                                    // the table.
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("president") &&
                                            jsonObject.has("contacts") &&
                                            jsonObject.has("email")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String president = jsonObject.optString("president", "");
                                        String contacts = jsonObject.optString("contacts", "");
                                        String email = jsonObject.optString("email", "");
                                        // Non-positive ids are skipped.
                                        if (id > 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("name", name);
                                            values.put("president", president);
                                            values.put("contacts", contacts);
                                            values.put("email", email);
                                            // Insert the department with its server id.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.DepartmentEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed department JSON is printed and ignored.
                                    e.printStackTrace();
                                }
                                break;
                            // Missions have eight fields, including a numeric type read with
                            // optInt rather than parsed from text.
                            case ENTITY_MISSION:
                                // insert
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // All eight keys must be present, including "type", even
                                    // though a non-numeric type still ends up stored as 0.
                                    if (    jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("country") &&
                                            jsonObject.has("city") &&
                                            jsonObject.has("address") &&
                                            jsonObject.has("phone") &&
                                            jsonObject.has("email") &&
                                            jsonObject.has("type")) {
                                        // The id is parsed from text while the mission type uses
                                        // optInt, so the two fields take slightly different routes
                                        // to an int.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String country = jsonObject.optString("country", "");
                                        String city = jsonObject.optString("city", "");
                                        String address = jsonObject.optString("address", "");
                                        String phone = jsonObject.optString("phone", "");
                                        String email = jsonObject.optString("email", "");
                                        // The mission type is read as an int from numeric text
                                        // or a JSON number; any other text gives 0.
                                        int missionType = jsonObject.optInt("type", 0);
                                        // Only positive ids are stored; the mission type may be 0
                                        // and is kept either way.
                                        if (id > 0) {
                                            ContentValues values = new ContentValues();
                                            values.put("id", id);
                                            values.put("name", name);
                                            values.put("country", country);
                                            values.put("city", city);
                                            values.put("address", address);
                                            values.put("phone", phone);
                                            values.put("email", email);
                                            values.put("type", missionType);
                                            // Insert the mission with its server id.
                                            getContentResolver()
                                                    .insert(
                                                            AppContract.MissionEntry.CONTENT_URI,
                                                            values
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Parse failure leaves missions unchanged.
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Ends the insert case; without this break Java would fall through into
                        // TYPE_UPDATE and run an upsert for the same message.
                        break;
                    // Update path: for each entity, look up the row by id, update it when found,
                    // otherwise insert it, so an update for a row the device never received still
                    // creates it.
                    case TYPE_UPDATE:
                        entity = data.get(KEY_ENTITY);
                        payload = data.get(KEY_DATA);
                        // Unknown entity names match no case, so the update message is ignored.
                        switch (entity) {
                            // Region upsert; requires the same five keys as the region insert.
                            case ENTITY_REGION:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // The key list must stay in step with the insert path, or a
                                    // payload accepted for insert could be rejected for update.
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("president") &&
                                            jsonObject.has("contacts") &&
                                            jsonObject.has("email")) {
                                        // Same id parsing as the insert path: {"id": 5} and {"id":
                                        // "5"} both give 5.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String president = jsonObject.optString("president", "");
                                        String contacts = jsonObject.optString("contacts", "");
                                        String email = jsonObject.optString("email", "");
                                        // Non-positive ids stop here before any query is run.
                                        if (id > 0) {
                                            // The lookup selects all columns (null projection)
                                            // only to learn whether a row with this id exists; the
                                            // id is bound through the selection argument, so id 5
                                            // becomes the argument array {"5"}.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.RegionEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // When the provider returns a null cursor, neither
                                            // update nor insert runs and the message has no
                                            // effect.
                                            if (query != null) {
                                                // moveToFirst returns true only if at least one row
                                                // matched, which chooses update; an empty cursor
                                                // chooses insert.
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // The update values leave out the id, so the matched
                                                    // row keeps its key and only the other four columns
                                                    // change.
                                                    values.put("name", name);
                                                    values.put("president", president);
                                                    values.put("contacts", contacts);
                                                    values.put("email", email);
                                                    // Update uses the same "id = ?" selection as the
                                                    // lookup, so exactly the rows found above are
                                                    // changed.
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.RegionEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // The insert branch adds the id, since a new row
                                                    // must carry the server id for later messages to
                                                    // match it.
                                                    values.put("id", id);
                                                    values.put("name", name);
                                                    values.put("president", president);
                                                    values.put("contacts", contacts);
                                                    values.put("email", email);
                                                    // The insert branch builds the same values as the
                                                    // plain insert path.
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.RegionEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // The cursor is closed after either branch; it is
                                                // opened only inside the non-null check, so closing
                                                // here covers every opened cursor on this path.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed region JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // Office upsert with the same seven keys as the office insert.
                            case ENTITY_OFFICE:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("description") &&
                                            jsonObject.has("contacts") &&
                                            jsonObject.has("email") &&
                                            jsonObject.has("function") &&
                                            jsonObject.has("photo")) {
                                        // The id is the only value used for the lookup; the other
                                        // six are written as received.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String description = jsonObject.optString("description", "");
                                        String contacts = jsonObject.optString("contacts", "");
                                        String email = jsonObject.optString("email", "");
                                        String function = jsonObject.optString("function", "");
                                        String photo = jsonObject.optString("photo", "");
                                        if (id > 0) {
                                            // Existence check by id against the office table.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.OfficeEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // A null cursor means nothing is written.
                                            if (query != null) {
                                                // A found row is updated in place, otherwise a new
                                                // row is inserted.
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // ContentValues is a map, so the order in which
                                                    // columns are put does not matter.
                                                    values.put("description", description);
                                                    values.put("name", name);
                                                    values.put("contacts", contacts);
                                                    values.put("email", email);
                                                    values.put("function", function);
                                                    values.put("photo", photo);
                                                    // Update every office column except the id for the
                                                    // matched row.
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.OfficeEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // The new office row gets the server id along with
                                                    // the six other fields.
                                                    values.put("id", id);
                                                    values.put("description", description);
                                                    values.put("name", name);
                                                    values.put("contacts", contacts);
                                                    values.put("email", email);
                                                    values.put("function", function);
                                                    values.put("photo", photo);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.OfficeEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Closed after either branch, as in every upsert
                                                // case.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Parse failure leaves offices unchanged.
                                    e.printStackTrace();
                                }
                                break;
                            // Pastor upsert with the same five keys as the pastor insert,
                            // including church_id.
                            case ENTITY_PASTOR:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("phone") &&
                                            jsonObject.has("email") &&
                                            jsonObject.has("church_id")) {
                                        // Only the pastor id is checked for being positive;
                                        // church_id is written even if 0.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String phone = jsonObject.optString("phone", "");
                                        String email = jsonObject.optString("email", "");
                                        // church_id from {"church_id": "9"} becomes 9, moving the
                                        // pastor to church 9 on update.
                                        int church_id = Integer.parseInt(jsonObject.optString("church_id", "0"));
                                        if (id > 0) {
                                            // Look up the pastor by id to choose between update
                                            // and insert.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.PastorEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // No cursor means no change.
                                            if (query != null) {
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // On update the church link is rewritten along with
                                                    // name, phone and email, so an update can reassign a
                                                    // pastor to another church.
                                                    values.put("name", name);
                                                    values.put("phone", phone);
                                                    values.put("email", email);
                                                    values.put("church_id", church_id);
                                                    // Update the matched pastor row; the id column is
                                                    // left as it was.
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.PastorEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // The inserted pastor keeps the server id.
                                                    values.put("id", id);
                                                    values.put("name", name);
                                                    values.put("phone", phone);
                                                    values.put("email", email);
                                                    values.put("church_id", church_id);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.PastorEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Cursor closed after the branch has run.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed pastor JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // News upsert; unlike other entities it notifies the user in both
                            // branches.
                            case ENTITY_INFOS:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Same seven keys as the news insert.
                                    if (    jsonObject.has("id") &&
                                            jsonObject.has("published_date") &&
                                            jsonObject.has("title") &&
                                            jsonObject.has("intro") &&
                                            jsonObject.has("content") &&
                                            jsonObject.has("url") &&
                                            jsonObject.has("image")) {
                                        // Locals here use camelCase (publishedDate, url) where the
                                        // insert path used published_date and externalUrl; the
                                        // column names written stay the same.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String publishedDate = jsonObject.optString("published_date", "");
                                        String title = jsonObject.optString("title", "");
                                        String intro = jsonObject.optString("intro", "");
                                        String content = jsonObject.optString("content", "");
                                        String url = jsonObject.optString("url", "");
                                        String image = jsonObject.optString("image", "");
                                        // A non-positive id skips both the database work and the
                                        // notification.
                                        if (id > 0) {
                                            // Existence check for the news item by id.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.InfosEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // With a null cursor no notification is posted either,
                                            // since both notify calls sit inside this block.
                                            if (query != null) {
                                                // Choose update when the news item is already
                                                // stored, insert otherwise.
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // Update every news column except the id.
                                                    values.put("published_date", publishedDate);
                                                    values.put("title", title);
                                                    values.put("intro", intro);
                                                    values.put("content", content);
                                                    values.put("url", url);
                                                    values.put("image", image);
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.InfosEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                    // Posted after an update as well, with the same
                                                    // fixed text as for a new item, reusing id 444 so it
                                                    // replaces any earlier news notification.
                                                    sendNotification(444, "Une nouvelle actualité disponible.");
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // New news row keeps the server id.
                                                    values.put("id", id);
                                                    values.put("published_date", publishedDate);
                                                    values.put("title", title);
                                                    values.put("intro", intro);
                                                    values.put("content", content);
                                                    values.put("url", url);
                                                    values.put("image", image);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.InfosEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                    // Same notification as the update branch, so the
                                                    // user sees one message whether the item was new or
                                                    // edited.
                                                    sendNotification(444, "Une nouvelle actualité disponible.");
                                                }
                                                // Cursor closed after either branch, after the
                                                // notification call.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed news JSON neither stores nor notifies.
                                    e.printStackTrace();
                                }
                                break;
                            // Church upsert with the same six keys as the church insert.
                            case ENTITY_CHURCH:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("schedule") &&
                                            jsonObject.has("lat") &&
                                            jsonObject.has("lng") &&
                                            jsonObject.has("region_id")) {
                                        // Id parsed as in every case; the coordinates stay as text
                                        // until a branch is chosen.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String schedule = jsonObject.optString("schedule", "");
                                        // Both coordinate strings are declared in one statement;
                                        // the "0" fallback is text that each branch later
                                        // converts.
                                        String  lat_str = jsonObject.optString("lat", "0"),
                                                lng_str = jsonObject.optString("lng", "0");
                                        // region_id is parsed and stored as given, with no
                                        // positivity check.
                                        int region_id = Integer.parseInt(jsonObject.optString("region_id", "0"));
                                        if (id > 0) {
                                            // Existence check for the church by id.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.ChurchEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // A null cursor means the church is neither updated
                                            // nor inserted.
                                            if (query != null) {
                                                // Row found: update; otherwise insert.
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    double lat = Utils.isDouble(lat_str) ? Double.parseDouble(lat_str) : 0;
                                                    double lng = Utils.isDouble(lng_str) ? Double.parseDouble(lng_str) : 0;
                                                    ContentValues values = new ContentValues();
                                                    values.put("name", name);
                                                    values.put("schedule", schedule);
                                                    values.put("lat", lat);
                                                    values.put("lng", lng);
                                                    values.put("region_id", region_id);
                                                    // Update all church columns except the id, including
                                                    // both converted coordinates.
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.ChurchEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    double lat = Utils.isDouble(lat_str) ? Double.parseDouble(lat_str) : 0;
                                                    // The insert branch repeats the conversion, so both
                                                    // branches store identical numbers for the same
                                                    // input.
                                                    double lng = Utils.isDouble(lng_str) ? Double.parseDouble(lng_str) : 0;
                                                    ContentValues values = new ContentValues();
                                                    values.put("id", id);
                                                    values.put("name", name);
                                                    values.put("schedule", schedule);
                                                    values.put("lat", lat);
                                                    values.put("lng", lng);
                                                    values.put("region_id", region_id);
                                                    // Insert the church with its server id.
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.ChurchEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Cursor closed after either branch.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed church JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // Ministry upsert on id and contact only.
                            case ENTITY_MINISTRY:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("contact")) {
                                        // Id parsed as elsewhere; the contact is the only column
                                        // that can change.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String contact = jsonObject.optString("contact", "");
                                        // Non-positive ids stop before the lookup.
                                        if (id > 0) {
                                            // Existence check for the ministry by id.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.MinistryEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // A null cursor leaves the ministry table unchanged.
                                            if (query != null) {
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // Only the contact column is updated for an existing
                                                    // ministry.
                                                    values.put("contact", contact);
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.MinistryEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // New ministry rows get the server id plus the
                                                    // contact.
                                                    values.put("id", id);
                                                    values.put("contact", contact);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.MinistryEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Cursor closed after either branch.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed ministry JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // Date upsert on id, date and day.
                            case ENTITY_DATE:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("date") &&
                                            jsonObject.has("day")) {
                                        // Id parsed as elsewhere; date and day stay text.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String date = jsonObject.optString("date", "");
                                        String day = jsonObject.optString("day", "");
                                        if (id > 0) {
                                            // Existence check for the date by id.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.DateEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // A null cursor means no write.
                                            if (query != null) {
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // Update replaces both text columns of the matched
                                                    // date row.
                                                    values.put("date", date);
                                                    values.put("day", day);
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.DateEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // Insert keeps the server id so later deletes can
                                                    // find the row.
                                                    values.put("id", id);
                                                    values.put("date", date);
                                                    values.put("day", day);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.DateEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Cursor closed after either branch.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed date JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // Department upsert with the same five fields as the region upsert,
                            // against the department table.
                            case ENTITY_DEPARTMENT:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("president") &&
                                            jsonObject.has("contacts") &&
                                            jsonObject.has("email")) {
                                        // Id parsed as in every case.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String president = jsonObject.optString("president", "");
                                        String contacts = jsonObject.optString("contacts", "");
                                        String email = jsonObject.optString("email", "");
                                        if (id > 0) {
                                            // Existence check for the department by id.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.DepartmentEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // A null cursor leaves departments unchanged.
                                            if (query != null) {
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // Update the four non-key columns of the matched
                                                    // department.
                                                    values.put("name", name);
                                                    values.put("president", president);
                                                    values.put("contacts", contacts);
                                                    values.put("email", email);
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.DepartmentEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // New department row gets the server id.
                                                    values.put("id", id);
                                                    values.put("name", name);
                                                    values.put("president", president);
                                                    values.put("contacts", contacts);
                                                    values.put("email", email);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.DepartmentEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Cursor closed after either branch.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed department JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                            // Mission upsert with the same eight keys as the mission insert.
                            case ENTITY_MISSION:
                                // insert or update
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (    jsonObject.has("id") &&
                                            jsonObject.has("name") &&
                                            jsonObject.has("country") &&
                                            jsonObject.has("city") &&
                                            jsonObject.has("address") &&
                                            jsonObject.has("phone") &&
                                            jsonObject.has("email") &&
                                            jsonObject.has("type")) {
                                        // Id parsed from text; the mission type below uses optInt
                                        // instead.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        String name = jsonObject.optString("name", "");
                                        String country = jsonObject.optString("country", "");
                                        String city = jsonObject.optString("city", "");
                                        String address = jsonObject.optString("address", "");
                                        String phone = jsonObject.optString("phone", "");
                                        String email = jsonObject.optString("email", "");
                                        // Same rule as the insert path: a numeric type such as 2
                                        // or "2" gives 2, other text gives 0.
                                        int missionType = jsonObject.optInt("type", 0);
                                        if (id > 0) {
                                            // Existence check for the mission by id.
                                            Cursor query = getContentResolver()
                                                    .query(
                                                            AppContract.MissionEntry.CONTENT_URI,
                                                            null,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)},
                                                            null
                                                    );
                                            // A null cursor means no write.
                                            if (query != null) {
                                                if (query.moveToFirst()) {
                                                    // update existing record
                                                    ContentValues values = new ContentValues();
                                                    // Update all seven non-key mission columns,
                                                    // including type.
                                                    values.put("name", name);
                                                    values.put("country", country);
                                                    values.put("city", city);
                                                    values.put("address", address);
                                                    values.put("phone", phone);
                                                    values.put("email", email);
                                                    values.put("type", missionType);
                                                    getContentResolver()
                                                            .update(
                                                                    AppContract.MissionEntry.CONTENT_URI,
                                                                    values,
                                                                    "id = ?",
                                                                    new String[]{String.valueOf(id)}
                                                            );
                                                } else {
                                                    // insert a new record
                                                    ContentValues values = new ContentValues();
                                                    // New mission row keeps the server id.
                                                    values.put("id", id);
                                                    values.put("name", name);
                                                    values.put("country", country);
                                                    values.put("city", city);
                                                    values.put("address", address);
                                                    values.put("phone", phone);
                                                    values.put("email", email);
                                                    values.put("type", missionType);
                                                    getContentResolver()
                                                            .insert(
                                                                    AppContract.MissionEntry.CONTENT_URI,
                                                                    values
                                                            );
                                                }
                                                // Cursor closed after either branch.
                                                query.close();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed mission JSON is printed and dropped.
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Ends the update case so control does not fall into TYPE_DELETE and
                        // remove the row just written.
                        break;
                    // Delete path: only the id in the payload matters, so a delete message can
                    // carry just {"id": n}.
                    case TYPE_DELETE:
                        entity = data.get(KEY_ENTITY);
                        payload = data.get(KEY_DATA);
                        // Unknown entity names match no case, so the delete is ignored.
                        switch (entity) {
                            // Region delete by id.
                            case ENTITY_REGION:
                                try {
                                    // The payload must still be valid JSON; otherwise the catch
                                    // below prints the error and nothing is deleted.
                                    JSONObject jsonObject = new JSONObject(payload);
                                    // Only "id" is required; any other keys are ignored.
                                    if (jsonObject.has("id")) {
                                        // Both {"id": 3} and {"id": "3"} select row 3.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        // Non-positive ids never reach the provider, so a zero id
                                        // cannot be used as a delete target.
                                        if (id > 0) {
                                            // The deleted row count is not read, so an id with no
                                            // local row passes without any effect or error.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.RegionEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON is printed and nothing is deleted.
                                    e.printStackTrace();
                                }
                                break;
                            // Office delete; same id rule as every delete case.
                            case ENTITY_OFFICE:
                                try {
                                    // Parse the payload only to read its id.
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        // Id parsed from text or number.
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the office row whose id matches; the count is
                                            // not checked.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.OfficeEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the office stays.
                                    e.printStackTrace();
                                }
                                break;
                            // Pastor delete by id; church rows are not touched.
                            case ENTITY_PASTOR:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching pastor row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.PastorEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the pastor stays.
                                    e.printStackTrace();
                                }
                                break;
                            // News delete by id; unlike insert and update, no notification is
                            // posted.
                            case ENTITY_INFOS:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching news row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.InfosEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the news item stays.
                                    e.printStackTrace();
                                }
                                break;
                            // Church delete by id; pastors that point to it through church_id are
                            // not changed here.
                            case ENTITY_CHURCH:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching church row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.ChurchEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the church stays.
                                    e.printStackTrace();
                                }
                                break;
                            // Ministry delete by id.
                            case ENTITY_MINISTRY:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching ministry row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.MinistryEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the ministry stays.
                                    e.printStackTrace();
                                }
                                break;
                            // Date delete by id.
                            case ENTITY_DATE:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching date row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.DateEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the date stays.
                                    e.printStackTrace();
                                }
                                break;
                            // Department delete by id.
                            case ENTITY_DEPARTMENT:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching department row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.DepartmentEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the department stays.
                                    e.printStackTrace();
                                }
                                break;
                            // Mission delete by id.
                            case ENTITY_MISSION:
                                try {
                                    JSONObject jsonObject = new JSONObject(payload);
                                    if (jsonObject.has("id")) {
                                        int id = Integer.parseInt(jsonObject.optString("id", "0"));
                                        if (id > 0) {
                                            // Remove the matching mission row.
                                            getContentResolver()
                                                    .delete(
                                                            AppContract.MissionEntry.CONTENT_URI,
                                                            "id = ?",
                                                            new String[]{String.valueOf(id)}
                                                    );
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Parse failure is printed and the mission stays.
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Ends the delete case, the last in the outer switch.
                        break;
                }
            } else if (data.containsKey("subscribed")) {
                // Subscription message: reached only when the sync keys are not all present, and
                // any value other than exactly "yes" counts as not subscribed, for example "no" or
                // "YES".
                String subscribed = data.get("subscribed");
                // If the message has no expiration_date, get returns null and the putString below
                // removes the stored date, since SharedPreferences treats a null string as a
                // removal.
                String expiration_date = data.get("expiration_date");
                // Default shared preferences, the same store onNewToken writes the token into.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stored as a boolean under the key from the string resource, so readers of that
                // key must use getBoolean.
                editor.putBoolean(getString(R.string.pref_key_subscribed), subscribed.equals("yes"));
                // The expiration date is saved as received, with no parsing or format check.
                editor.putString(getString(R.string.pref_key_expiration_date), expiration_date);
                // commit writes synchronously, so both values are persisted before the
                // notification and the activity start that follow.
                editor.commit();
                // Only a positive result notifies and restarts the app; a "no" updates preferences
                // silently.
                if (subscribed.equals("yes")) {
                    // Id 445 differs from the news id 444, so the subscription notice does not
                    // replace a pending news notification.
                    sendNotification(445, "Votre abonnement a été effectué avec succès.");
                    // Restart from the splash screen after the subscription succeeds.
                    Intent i = new Intent(this, SplashActivity.class);
                    // NEW_TASK is required to start an activity from a service context, and
                    // CLEAR_TASK, which only works with NEW_TASK, clears the app's existing task
                    // so the splash screen becomes the only activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Stores the new token where AddDeviceWorker and CheckUserSubscriptionWorker read it, then
     * registers the device with it.
     */
    @Override
    public void onNewToken(String s) {
        // Keeps the base FirebaseMessagingService behaviour before the app's own handling.
        super.onNewToken(s);
        // commit rather than apply, so the token is written before the worker is enqueued and
        // cannot be read back stale.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.pref_key_fcm_token), s)
                .commit();
        // A new one-time request with no constraints is enqueued on each token change; WorkManager
        // persists it and runs it in the background even if this service stops.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(AddDeviceWorker.class));
    }

    /**
     * Builds and shows one notification that opens SplashActivity when tapped; idNotification
     * serves as both the notification id and the PendingIntent request code, so repeat calls with
     * the same id replace the earlier notification.
     */
    private void sendNotification(int idNotification, String messageBody) {
        // Tapping the notification always opens the splash screen, whatever the message was.
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP means that if SplashActivity is already in the task, the activities above it
        // are closed instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, so news and subscription notifications each
        // get their own PendingIntent. FLAG_ONE_SHOT allows each to be sent only once.
        // FLAG_IMMUTABLE is required when targeting Android 12 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotification /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // Notification channels exist only from Android 8.0 (API 26); earlier versions take sound,
        // vibration and priority from the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A fixed channel id "INFOS" is used for every notification, with a display name from
            // string resources.
            String channelId = "INFOS",
                    channelName = getString(R.string.channel_name);
            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
            // on API 26 and above.
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Called on every notification; creating a channel whose id already exists does not
            // reset its importance, so user changes to the channel settings are kept.
            getSystemService(NotificationManager.class).createNotificationChannel
                    (notificationChannel);
            // On API 26 and above, sound and priority come from the channel, so only content,
            // icon, auto-cancel and tap intent are set.
            mNotificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("CALRITOR")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        } else {
            // Before API 26 the channel id passed to NotificationCompat.Builder is ignored, so
            // DEFAULT_ALL and PRIORITY_HIGH stand in for the channel's high importance.
            mNotificationBuilder = new NotificationCompat.Builder(this, "INFOS")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("CALRITOR")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // The manager is fetched again even though the API 26 branch already used it, because that
        // branch's call is scoped to channel creation.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Guarded against a null manager; when one is returned, notify with the same id replaces
        // any visible notification carrying that id.
        if (null != notificationManager) notificationManager.notify(idNotification, mNotificationBuilder.build());
    }
}
