/*
 * Defines the shared names for the app's content URIs and its SQLite schema: one authority, one
 * base URI, and a nested class per table that pairs a URI path and MIME types with the table and
 * column names. AppDbHelper builds its CREATE TABLE statements from the TABLE_NAME and COLUMN_
 * constants here. Renaming one of them changes the SQL for new databases, while tables already on
 * a device keep the old names. Each nested class has a static helper that appends a row id to its
 * CONTENT_URI, and most also have one that reads the id back. Nothing here holds state beyond
 * these constants.
 */
package org.calritor.calritor.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class AppContract {
    /**
     * ContentResolver sends every URI built below to the provider registered under this authority,
     * so this string is the host part of each content URI.
     */
    public static final String CONTENT_AUTHORITY = "org.calritor.calritor";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path segments name URI collections, not tables; each matches its entry's TABLE_NAME except
     * PATH_DATE, whose table is big_dates.
     */
    public static final String PATH_REGION = "region";
    public static final String PATH_DEPARTMENT = "department";
    public static final String PATH_CHURCH = "church";
    public static final String PATH_PASTOR = "pastor";
    public static final String PATH_OFFICE = "office";
    public static final String PATH_DATE = "date";
    public static final String PATH_INFOS = "infos";
    public static final String PATH_MISSION = "mission";
    public static final String PATH_MINISTRY = "ministry";

    /**
     * Private, so the contract is used only through its static members and is never instantiated.
     */
    private AppContract() {}

    /**
     * BaseColumns supplies _ID, which AppDbHelper makes the autoincrement primary key; COLUMN_ID
     * is a separate integer column that the table keeps unique.
     */
    public static class RegionEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_REGION).build();

        /**
         * Directory type, for example "vnd.android.cursor.dir/org.calritor.calritor/region", returned
         * for URIs that address many rows.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REGION;
        /**
         * Single-row type, "vnd.android.cursor.item/org.calritor.calritor/region", returned for URIs
         * that end in an id.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_REGION;

        public static final String TABLE_NAME = "region";

        /**
         * Distinct from _ID: AppDbHelper declares this column UNIQUE with ON CONFLICT REPLACE, so
         * a second row with the same id value replaces the first rather than adding a duplicate.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PRESIDENT = "president";
        public static final String COLUMN_CONTACTS = "contacts";
        public static final String COLUMN_EMAIL = "email";

        public static Uri buildRegionUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * The inverse of buildRegionUri: parses the last path segment as a long, so .../region/7
         * gives 7, and a non-numeric last segment makes ContentUris.parseId throw
         * NumberFormatException.
         */
        public static long getRegionIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Same layout as RegionEntry, with unique id and name columns in the table, but it has no
     * helper to read an id back from a URI.
     */
    public static class DepartmentEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DEPARTMENT).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DEPARTMENT;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DEPARTMENT;
        public static final String TABLE_NAME = "department";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PRESIDENT = "president";
        public static final String COLUMN_CONTACTS = "contacts";
        public static final String COLUMN_EMAIL = "email";

        public static Uri buildDepartmentUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Church rows carry a region_id and REAL lat/lng coordinates; the table keeps only the id
     * column unique, so two churches may share a name.
     */
    public static class ChurchEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHURCH).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CHURCH;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CHURCH;
        public static final String TABLE_NAME = "church";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_SCHEDULE = "schedule";
        public static final String COLUMN_REGION_ID = "region_id";
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LNG = "lng";

        public static Uri buildChurchUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static long getChurchIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }

        public static Uri buildChurchWithRegionUri(String region) {
            return CONTENT_URI.buildUpon().appendQueryParameter("region", region).build();
        }

        /**
         * Returns the string passed to buildChurchWithRegionUri, or null when the URI has no
         * region parameter; unlike RegionEntry.getRegionIdFromUri it does not parse a number.
         */
        public static String getRegionIdFromUri(Uri uri) {
            return uri.getQueryParameter("region");
        }
    }

    /**
     * Pastor rows point to a church through church_id, a plain INTEGER that the schema does not
     * enforce as a foreign key.
     */
    public static class PastorEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PASTOR).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PASTOR;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PASTOR;
        public static final String TABLE_NAME = "pastor";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_CHURCH_ID = "church_id";

        public static Uri buildPastorUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildPastorWithChurchUri() { return CONTENT_URI.buildUpon().appendPath("church").build(); }
    }

    /**
     * Office rows hold only text columns; photo is declared TEXT, so it stores a string rather
     * than image bytes.
     */
    public static class OfficeEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_OFFICE).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_OFFICE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_OFFICE;
        public static final String TABLE_NAME = "office";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CONTACTS = "contacts";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_PHOTO = "photo";
        public static final String COLUMN_FUNCTION = "function";
        public static final String COLUMN_DESCRIPTION = "description";

        public static Uri buildOfficeUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static long getOfficeIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }

    /**
     * The URI path is "date" but the SQL table is "big_dates", so code that maps a URI to a table
     * has to use TABLE_NAME rather than the path segment.
     */
    public static class DateEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DATE).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DATE;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DATE;
        public static final String TABLE_NAME = "big_dates";

        public static final String COLUMN_ID = "id";
        /**
         * Unique in the table alongside COLUMN_ID, so inserting a date string that already exists
         * replaces that row even when the id differs.
         */
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_DAY = "day";

        public static Uri buildDateUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    public static class InfosEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_INFOS).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_INFOS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_INFOS;
        public static final String TABLE_NAME = "infos";

        public static final String COLUMN_ID = "id";
        /**
         * The constant is named COLUMN_DATE but the column is published_date, so SQL and cursor
         * lookups have to go through the constant, not the word date.
         */
        public static final String COLUMN_DATE = "published_date";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_INTRO = "intro";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_IMAGE = "image";

        public static Uri buildInfosUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static long getInfosIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Mission rows store type as INTEGER, while every other field besides id is TEXT.
     */
    public static class MissionEntry implements BaseColumns  {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MISSION).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MISSION;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MISSION;
        public static final String TABLE_NAME = "mission";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_TYPE = "type";

        public static Uri buildMissionUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static long getMissionIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Holds only an id and a contact string; its helpers are named for contacts but build and
     * parse URIs under the ministry path.
     */
    public static class MinistryEntry implements BaseColumns  {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MINISTRY).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MINISTRY;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MINISTRY;
        public static final String TABLE_NAME = "ministry";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_CONTACT = "contact";

        public static Uri buildContactUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static long getContactIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }
}
