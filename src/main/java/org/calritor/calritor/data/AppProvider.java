/*
 * Exposes the app's SQLite tables (region, department, church, pastor, office, big_dates, infos,
 * mission, ministry) to other components through the Android ContentProvider interface. Each
 * public method first maps the incoming URI to an integer code with the shared static UriMatcher,
 * then runs the matching table operation through AppDbHelper. Collection URIs such as "church"
 * take the caller's selection, while item URIs such as "church/5" build their own "id = ?" filter
 * from the URI. Reads register the cursor for change notifications, and writes then notify the
 * ContentResolver so registered observers can reload.
 */
package org.calritor.calritor.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class AppProvider extends ContentProvider {

    /**
     * Match codes returned by mUriMatcher; each table has its own hundred (or thousand) and its
     * item variant adds 1, so REGION is 200 and "region/<id>" is 201. The values only need to be
     * distinct and different from UriMatcher.NO_MATCH (-1), which every switch sends to its
     * default branch.
     */
    private static final int REGION = 200;
    private static final int REGION_WITH_ID = 201;

    /**
     * Department has no item code, so a URI like "department/3" is unmatched and every method
     * throws for it, except bulkInsert, which hands it to the superclass.
     */
    private static final int DEPARTMENT = 300;

    private static final int CHURCH = 400;
    private static final int CHURCH_WITH_ID = 401;

    private static final int PASTOR = 600;
    /**
     * Code for the pastor-church join in query; insert, delete and update have no case for it and
     * throw on it.
     */
    private static final int PASTOR_WITH_CHURCH = 601;

    private static final int OFFICE = 700;
    private static final int OFFICE_WITH_ID = 701;

    /**
     * Served from the "big_dates" table even though its URI path is "date".
     */
    private static final int DATE = 800;

    private static final int INFOS = 900;
    private static final int INFOS_WITH_ID = 901;

    private static final int MISSION = 1000;
    private static final int MISSION_WITH_ID = 1001;

    private static final int MINISTRY = 2000;
    private static final int MINISTRY_WITH_ID = 2001;

    /**
     * Created in onCreate and used by every CRUD method to reach the database; a CRUD call made
     * before onCreate would dereference null.
     */
    private AppDbHelper mDbHelper;

    /**
     * Shared by all instances and configured once in the static block; only the PASTOR_WITH_CHURCH
     * branch of query uses it.
     */
    private static final SQLiteQueryBuilder sPastorQueryBuilder;
    /**
     * Built once in the static block below and read by query, getType, insert, bulkInsert, delete
     * and update.
     */
    private static final UriMatcher mUriMatcher;

    /**
     * Registers each path under the single authority; the code returned by match() decides which
     * switch branch handles a request.
     */
    private static UriMatcher buildUriMatcher(){
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("org.calritor.calritor", "region", REGION);
        // "#" matches one path segment made only of digits, so "region/42" yields REGION_WITH_ID
        // while "region/abc" matches nothing and is rejected.
        matcher.addURI("org.calritor.calritor", "region/#", REGION_WITH_ID);

        matcher.addURI("org.calritor.calritor", "department", DEPARTMENT);

        matcher.addURI("org.calritor.calritor", "church", CHURCH);
        matcher.addURI("org.calritor.calritor", "church/#", CHURCH_WITH_ID);

        matcher.addURI("org.calritor.calritor", "pastor", PASTOR);
        // A literal second segment, not a wildcard: only exactly "pastor/church" reaches the join
        // branch.
        matcher.addURI("org.calritor.calritor", "pastor/church", PASTOR_WITH_CHURCH);

        matcher.addURI("org.calritor.calritor", "office", OFFICE);
        matcher.addURI("org.calritor.calritor", "office/#", OFFICE_WITH_ID);

        matcher.addURI("org.calritor.calritor", "date", DATE);

        matcher.addURI("org.calritor.calritor", "infos", INFOS);
        matcher.addURI("org.calritor.calritor", "infos/#", INFOS_WITH_ID);

        matcher.addURI("org.calritor.calritor", "mission", MISSION);
        matcher.addURI("org.calritor.calritor", "mission/#", MISSION_WITH_ID);

        matcher.addURI("org.calritor.calritor", "ministry", MINISTRY);
        matcher.addURI("org.calritor.calritor", "ministry/#", MINISTRY_WITH_ID);

        return matcher;
    }
    static {
        // The join keeps only pastors whose church_id equals an existing church.id, so pastors
        // without a matching church are left out of the result.
        sPastorQueryBuilder = new SQLiteQueryBuilder();
        sPastorQueryBuilder.setTables(
                "pastor INNER JOIN church ON church.id = pastor.church_id"
        );

        // Assigned after the query builder, though the order does not matter because
        // buildUriMatcher uses only the static int constants.
        mUriMatcher = buildUriMatcher();
    }
    
    /**
     * Only creates the helper and reports success; the connection itself is requested later
     * through getReadableDatabase or getWritableDatabase in each call.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = new AppDbHelper(getContext());
        return true;
    }

    /**
     * Chooses a table and filter from the URI code, runs the read, and then ties the cursor to the
     * URI for change notifications. Collection codes pass projection, selection, selectionArgs and
     * sortOrder straight through, while item codes swap the caller's selection for an id filter
     * taken from the URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // An unregistered URI yields NO_MATCH and falls to the default branch, so cursor is always
        // assigned before it is used below.
        switch (mUriMatcher.match(uri)){
            case REGION: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "region",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case REGION_WITH_ID: {
                // The id from the URI becomes the only bound argument, so the caller's selection
                // and selectionArgs are ignored here, and sortOrder is not passed either.
                cursor = mDbHelper.getReadableDatabase().query(
                        "region",
                        projection,
                        "id = ?",
                        new String[]{Long.toString(AppContract.RegionEntry.getRegionIdFromUri(uri))},
                        null,
                        null,
                        null
                );
                break;
            }
            case DEPARTMENT: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "department",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case CHURCH: {
                // a region id in the uri replaces the caller's selection
                String region = AppContract.ChurchEntry.getRegionIdFromUri(uri);
                String selectionCriteria = selection;
                String[] selectionCriteriaArgs = selectionArgs;
                // For example, a region value of "7" turns the query into church rows with
                // region_id = 7 and drops the caller's filter; a null or empty value leaves
                // selection and selectionArgs untouched.
                if (!(region == null || region.isEmpty())) {
                    selectionCriteria = "region_id = ?";
                    selectionCriteriaArgs = new String[]{region};
                }
                cursor = mDbHelper.getReadableDatabase().query(
                        "church",
                        projection,
                        selectionCriteria,
                        selectionCriteriaArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case CHURCH_WITH_ID: {
                // The column is written as church.id, and the caller's sortOrder is still applied
                // on this item path.
                cursor = mDbHelper.getReadableDatabase().query(
                        "church",
                        projection,
                        "church.id = ?",
                        new String[]{Long.toString(AppContract.ChurchEntry.getChurchIdFromUri(uri))},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case PASTOR: {
                        cursor = mDbHelper.getReadableDatabase().query(
                                "pastor",
                                projection,
                                selection,
                                selectionArgs,
                                null,
                                null,
                                sortOrder
                        );

                break;
            }
            // Runs against the joined tables, so any column name present in both pastor and church
            // has to be table-qualified in the projection, selection and sortOrder, as in
            // church.id.
            case PASTOR_WITH_CHURCH: {
                cursor = sPastorQueryBuilder.query(mDbHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case OFFICE: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "office",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case OFFICE_WITH_ID: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "office",
                        projection,
                        "id = ?",
                        new String[]{Long.toString(AppContract.OfficeEntry.getOfficeIdFromUri(uri))},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case DATE: {
                // Rows for the "date" URI come from the big_dates table; insert, bulkInsert,
                // delete and update use the same mapping.
                cursor = mDbHelper.getReadableDatabase().query(
                        "big_dates",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case INFOS: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "infos",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case INFOS_WITH_ID: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "infos",
                        projection,
                        "id = ?",
                        new String[]{Long.toString(AppContract.InfosEntry.getInfosIdFromUri(uri))},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case MISSION: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "mission",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case MISSION_WITH_ID: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "mission",
                        projection,
                        "id = ?",
                        new String[]{Long.toString(AppContract.MissionEntry.getMissionIdFromUri(uri))},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case MINISTRY: {
                cursor = mDbHelper.getReadableDatabase().query(
                        "ministry",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case MINISTRY_WITH_ID: {
                // The ministry id is read with AppContract.MinistryEntry.getContactIdFromUri and
                // bound the same way as the other item branches.
                cursor = mDbHelper.getReadableDatabase().query(
                        "ministry",
                        projection,
                        "id = ?",
                        new String[]{Long.toString(AppContract.MinistryEntry.getContactIdFromUri(uri))},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // Thrown rather than returning null, so callers learn about an unsupported URI right
            // away.
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // getContext() can be null when the provider is not attached to a context; otherwise the
        // cursor watches this exact URI, so later notifyChange calls from the write methods can
        // signal it to reload.
        if(getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns "dir" MIME types for collection codes and "item" types for single-row codes, under
     * the provider's authority.
     */
    @Override
    public String getType(Uri uri) {
        final int match = mUriMatcher.match(uri);

        switch (match){
            case REGION:
                return "vnd.android.cursor.dir/org.calritor.calritor/region";
            case REGION_WITH_ID:
                return "vnd.android.cursor.item/org.calritor.calritor/region";
            case DEPARTMENT:
                return "vnd.android.cursor.dir/org.calritor.calritor/department";
            case CHURCH:
                return "vnd.android.cursor.dir/org.calritor.calritor/church";
            case CHURCH_WITH_ID:
                return "vnd.android.cursor.item/org.calritor.calritor/church";
            case PASTOR:
                return "vnd.android.cursor.dir/org.calritor.calritor/pastor";
            case PASTOR_WITH_CHURCH:
                // The join result is typed as a pastor collection, since the pastor rows drive it.
                return "vnd.android.cursor.dir/org.calritor.calritor/pastor";
            case OFFICE:
                return "vnd.android.cursor.dir/org.calritor.calritor/office";
            case OFFICE_WITH_ID:
                return "vnd.android.cursor.item/org.calritor.calritor/office";
            case INFOS:
                return "vnd.android.cursor.dir/org.calritor.calritor/infos";
            case INFOS_WITH_ID:
                return "vnd.android.cursor.item/org.calritor.calritor/infos";
            case DATE:
                return "vnd.android.cursor.dir/org.calritor.calritor/date";
            case MISSION:
                return "vnd.android.cursor.dir/org.calritor.calritor/mission";
            case MISSION_WITH_ID:
                return "vnd.android.cursor.item/org.calritor.calritor/mission";
            case MINISTRY:
                return "vnd.android.cursor.dir/org.calritor.calritor/ministry";
            case MINISTRY_WITH_ID:
                return "vnd.android.cursor.item/org.calritor.calritor/ministry";
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Accepts only collection codes; item URIs and the pastor-church join fall to the default
     * branch and throw. On success it returns the URI built by the matching AppContract entry from
     * the new row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        Uri returnUri;

        switch (mUriMatcher.match(uri)){
            case REGION: {
                long _id = mDbHelper.getWritableDatabase().insert("region", null, contentValues);
                // SQLiteDatabase.insert returns -1 on failure; any id not above zero is raised as
                // an SQLException instead of returning a URI.
                if(_id > 0) {
                    returnUri = AppContract.RegionEntry.buildRegionUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case DEPARTMENT: {
                long _id = mDbHelper.getWritableDatabase().insert("department", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.DepartmentEntry.buildDepartmentUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case CHURCH: {
                long _id = mDbHelper.getWritableDatabase().insert("church", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.ChurchEntry.buildChurchUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case PASTOR: {
                long _id = mDbHelper.getWritableDatabase().insert("pastor", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.PastorEntry.buildPastorUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case OFFICE: {
                long _id = mDbHelper.getWritableDatabase().insert("office", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.OfficeEntry.buildOfficeUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case DATE: {
                long _id = mDbHelper.getWritableDatabase().insert("big_dates", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.DateEntry.buildDateUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case INFOS: {
                long _id = mDbHelper.getWritableDatabase().insert("infos", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.InfosEntry.buildInfosUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case MISSION: {
                long _id = mDbHelper.getWritableDatabase().insert("mission", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.MissionEntry.buildMissionUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case MINISTRY: {
                long _id = mDbHelper.getWritableDatabase().insert("ministry", null, contentValues);
                if(_id > 0) {
                    returnUri = AppContract.MinistryEntry.buildContactUri(_id);
                }else{
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Unknown URIs throw before the database is written, so no notification is sent for
            // them.
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are notified on the collection URI that was passed in, not on the item URI
        // returned below.
        if(getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return returnUri;
    }

    /**
     * Inserts many rows into one table inside a single transaction and returns the number of rows
     * whose insert succeeded. The returned count and the notification cover all rows from one
     * commit, instead of one per row as with repeated insert calls.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        // The writable database is opened before the match, so even a URI that ends up in the
        // default branch opens it.
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = mUriMatcher.match(uri);
        int returnCount = 0;

        switch (match){
            case REGION: {
                // Without setTransactionSuccessful, the endTransaction in finally rolls back; an
                // exception thrown inside the loop therefore undoes every row of the batch.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("region", null, value);
                        // A row that SQLiteDatabase.insert rejects returns -1 and is skipped
                        // without aborting the batch. For example, 3 values where one breaks a
                        // constraint commit 2 rows and return 2.
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    // Reached only after the loop has finished, so a batch commits even if some
                    // rows were skipped; an empty array commits nothing and returns 0.
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                // Sent once after the commit, even when returnCount is 0.
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case DEPARTMENT: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("department", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case CHURCH: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("church", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case PASTOR: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("pastor", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case OFFICE: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("office", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case DATE: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("big_dates", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case INFOS: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("infos", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case MISSION: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("mission", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            case MINISTRY: {
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert("ministry", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                if(getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            }
            // The superclass's bulkInsert calls insert for each value, so an unmatched or item URI
            // ends in insert's UnsupportedOperationException on its first row.
            default: return super.bulkInsert(uri, values);
        }
    }

    /**
     * Accepts only collection codes and applies the caller's selection unchanged; a null selection
     * places no WHERE clause on the delete, so all of the table's rows are removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;

        switch (mUriMatcher.match(uri)){
            case REGION: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "region",
                        selection,
                        selectionArgs
                );
                break;
            }
            case DEPARTMENT: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "department",
                        selection,
                        selectionArgs
                );
                break;
            }
            case CHURCH: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "church",
                        selection,
                        selectionArgs
                );
                break;
            }
            case PASTOR: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "pastor",
                        selection,
                        selectionArgs
                );
                break;
            }
            case OFFICE: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "office",
                        selection,
                        selectionArgs
                );
                break;
            }
            case DATE: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "big_dates",
                        selection,
                        selectionArgs
                );
                break;
            }
            case INFOS: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "infos",
                        selection,
                        selectionArgs
                );
                break;
            }
            case MISSION: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "mission",
                        selection,
                        selectionArgs
                );
                break;
            }
            case MINISTRY: {
                rowsDeleted = mDbHelper.getWritableDatabase().delete(
                        "ministry",
                        selection,
                        selectionArgs
                );
                break;
            }
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified only when SQLiteDatabase.delete reports a non-zero count, so a
        // delete that matches nothing sends no notification.
        if(getContext() != null && rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Accepts only collection codes and passes contentValues, selection and selectionArgs
     * unchanged; a null selection updates every row of the table. Item URIs such as "office/3" are
     * not matched here, so a single row has to be selected through the selection arguments.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int rowsUpdated;

        switch (mUriMatcher.match(uri)){
            case REGION: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "region",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case DEPARTMENT: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "department",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case CHURCH: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "church",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case PASTOR: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "pastor",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case OFFICE: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "office",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case DATE: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "big_dates",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case INFOS: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "infos",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case MISSION: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "mission",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            case MINISTRY: {
                rowsUpdated = mDbHelper.getWritableDatabase().update(
                        "ministry",
                        contentValues,
                        selection,
                        selectionArgs
                );
                break;
            }
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // As in delete, a notification is sent only when at least one row was changed.
        if(getContext() != null && rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
}
