/*
 * Builds the SQLite schema from the AppContract constants and hands it to SQLiteOpenHelper, which
 * runs onCreate for a new database file and onUpgrade when the stored version is below
 * DATABASE_VERSION. Every table pairs an AUTOINCREMENT _ID key with an id column under UNIQUE ON
 * CONFLICT REPLACE. Inserting a row whose id already exists therefore deletes the old row and
 * stores the new one instead of failing. Upgrades only add the tables that later versions
 * introduced; they never alter the columns of existing tables.
 */
package org.calritor.calritor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.calritor.calritor.data.AppContract.ChurchEntry;
import org.calritor.calritor.data.AppContract.DateEntry;
import org.calritor.calritor.data.AppContract.DepartmentEntry;
import org.calritor.calritor.data.AppContract.InfosEntry;
import org.calritor.calritor.data.AppContract.MinistryEntry;
import org.calritor.calritor.data.AppContract.MissionEntry;
import org.calritor.calritor.data.AppContract.OfficeEntry;
import org.calritor.calritor.data.AppContract.PastorEntry;
import org.calritor.calritor.data.AppContract.RegionEntry;

/**
 * Opens "calritor.db" and creates or upgrades the nine tables defined in AppContract.
 */
public class AppDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "calritor.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old stored number on the next
     * open. A schema change needs both a bump here and a matching branch in onUpgrade, because
     * onCreate runs only for a new database file.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * The null factory selects the default cursor. The file is not opened or created until
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public AppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Two REPLACE constraints: with rows (id 1, North) and (id 2, South), inserting (id 2, North)
     * deletes both conflicting rows and leaves one. That row gets a new _ID, because AUTOINCREMENT
     * never reuses values.
     */
    private static final String SQL_CREATE_REGION_TABLE = "CREATE TABLE " + RegionEntry.TABLE_NAME + " (" +
            RegionEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            RegionEntry.COLUMN_ID + " INTEGER, " +
            RegionEntry.COLUMN_NAME + " TEXT, " +
            RegionEntry.COLUMN_PRESIDENT + " TEXT, " +
            RegionEntry.COLUMN_CONTACTS + " TEXT, " +
            RegionEntry.COLUMN_EMAIL + " TEXT, " +

            "UNIQUE (" + RegionEntry.COLUMN_ID + ") ON CONFLICT REPLACE, " +
            "UNIQUE (" + RegionEntry.COLUMN_NAME + ") ON CONFLICT REPLACE )";

    private static final String SQL_CREATE_DEPARTMENT_TABLE = "CREATE TABLE " + DepartmentEntry.TABLE_NAME + " (" +
            DepartmentEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DepartmentEntry.COLUMN_ID + " INTEGER, " +
            DepartmentEntry.COLUMN_NAME + " TEXT, " +
            DepartmentEntry.COLUMN_PRESIDENT + " TEXT, " +
            DepartmentEntry.COLUMN_CONTACTS + " TEXT, " +
            DepartmentEntry.COLUMN_EMAIL + " TEXT, " +

            "UNIQUE (" + DepartmentEntry.COLUMN_ID + ") ON CONFLICT REPLACE, " +
            "UNIQUE (" + DepartmentEntry.COLUMN_NAME + ") ON CONFLICT REPLACE )";

    /**
     * region_id is a plain INTEGER with no REFERENCES clause, so SQLite does not check that the
     * region exists; only id is unique here, not name.
     */
    private static final String SQL_CREATE_CHURCH_TABLE = "CREATE TABLE " + ChurchEntry.TABLE_NAME + " (" +
            ChurchEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ChurchEntry.COLUMN_ID + " INTEGER, " +
            ChurchEntry.COLUMN_NAME + " TEXT, " +
            ChurchEntry.COLUMN_SCHEDULE + " TEXT, " +
            ChurchEntry.COLUMN_REGION_ID + " INTEGER, " +
            ChurchEntry.COLUMN_LAT + " REAL, " +
            ChurchEntry.COLUMN_LNG + " REAL, " +

            "UNIQUE (" + ChurchEntry.COLUMN_ID + ") ON CONFLICT REPLACE )";

    private static final String SQL_CREATE_PASTOR_TABLE = "CREATE TABLE " + PastorEntry.TABLE_NAME + " (" +
            PastorEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PastorEntry.COLUMN_ID + " INTEGER, " +
            PastorEntry.COLUMN_NAME + " TEXT, " +
            PastorEntry.COLUMN_PHONE + " TEXT, " +
            PastorEntry.COLUMN_EMAIL + " TEXT, " +
            PastorEntry.COLUMN_CHURCH_ID + " INTEGER, " +

            "UNIQUE (" + PastorEntry.COLUMN_ID + ") ON CONFLICT REPLACE )";

    private static final String SQL_CREATE_OFFICE_TABLE = "CREATE TABLE " + OfficeEntry.TABLE_NAME + " (" +
            OfficeEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            OfficeEntry.COLUMN_ID + " INTEGER, " +
            OfficeEntry.COLUMN_NAME + " TEXT, " +
            OfficeEntry.COLUMN_CONTACTS + " TEXT, " +
            OfficeEntry.COLUMN_EMAIL + " TEXT, " +
            OfficeEntry.COLUMN_PHOTO + " TEXT, " +
            OfficeEntry.COLUMN_FUNCTION + " TEXT, " +
            OfficeEntry.COLUMN_DESCRIPTION + " TEXT, " +

            "UNIQUE (" + OfficeEntry.COLUMN_ID + ") ON CONFLICT REPLACE )";

    /**
     * Unique on both id and the date string, so a repeated value in either column replaces the
     * stored row.
     */
    private static final String SQL_CREATE_DATE_TABLE = "CREATE TABLE " + DateEntry.TABLE_NAME + " (" +
            DateEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DateEntry.COLUMN_ID + " INTEGER, " +
            DateEntry.COLUMN_DATE + " TEXT, " +
            DateEntry.COLUMN_DAY + " TEXT, " +

            "UNIQUE (" + DateEntry.COLUMN_ID + ") ON CONFLICT REPLACE, " +
            "UNIQUE (" + DateEntry.COLUMN_DATE + ") ON CONFLICT REPLACE )";

    private static final String SQL_CREATE_INFOS_TABLE = "CREATE TABLE " + InfosEntry.TABLE_NAME + " (" +
            InfosEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            InfosEntry.COLUMN_ID + " INTEGER, " +
            InfosEntry.COLUMN_DATE +  " TEXT, " +
            InfosEntry.COLUMN_TITLE + " TEXT, " +
            InfosEntry.COLUMN_INTRO + " TEXT, " +
            InfosEntry.COLUMN_CONTENT + " TEXT, " +
            InfosEntry.COLUMN_URL + " TEXT, " +
            InfosEntry.COLUMN_IMAGE + " TEXT, " +

            "UNIQUE (" + InfosEntry.COLUMN_ID + ") ON CONFLICT REPLACE )";

    private static final String SQL_CREATE_MISSION_TABLE = "CREATE TABLE " + MissionEntry.TABLE_NAME + " (" +
            MissionEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            MissionEntry.COLUMN_ID + " INTEGER, " +
            MissionEntry.COLUMN_NAME + " TEXT, " +
            MissionEntry.COLUMN_COUNTRY +  " TEXT, " +
            MissionEntry.COLUMN_CITY + " TEXT, " +
            MissionEntry.COLUMN_ADDRESS + " TEXT, " +
            MissionEntry.COLUMN_PHONE + " TEXT, " +
            MissionEntry.COLUMN_EMAIL + " TEXT, " +
            MissionEntry.COLUMN_TYPE + " INTEGER, " +

            "UNIQUE (" + MissionEntry.COLUMN_ID + ") ON CONFLICT REPLACE )";

    /**
     * Created on upgrade from any version below 4, so it holds no rows until something inserts
     * them, even on devices whose other tables are populated.
     */
    private static final String SQL_CREATE_MINISTRY_TABLE = "CREATE TABLE " + MinistryEntry.TABLE_NAME + " (" +
            MinistryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            MinistryEntry.COLUMN_ID + " INTEGER, " +
            MinistryEntry.COLUMN_CONTACT + " TEXT, " +

            "UNIQUE (" + MinistryEntry.COLUMN_ID + ") ON CONFLICT REPLACE )";

    /**
     * Runs once for a new database file and creates all nine tables at the current version. The
     * order is free, since no table declares a foreign key.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_REGION_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_DEPARTMENT_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_CHURCH_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_PASTOR_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_OFFICE_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_DATE_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_INFOS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_MISSION_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_MINISTRY_TABLE);
    }

    /**
     * The checks are separate ifs, not else-ifs, so every step above the old version runs in turn:
     * from version 1 it creates infos, then mission, then ministry, and from version 3 only
     * ministry. Region, department, church, pastor, office and big_dates are never touched here,
     * so they must already exist in any database being upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL(SQL_CREATE_INFOS_TABLE);
        }
        if (oldVersion < 3) {
            sqLiteDatabase.execSQL(SQL_CREATE_MISSION_TABLE);
        }
        if (oldVersion < 4) {
            sqLiteDatabase.execSQL(SQL_CREATE_MINISTRY_TABLE);
        }
    }
}
