/*
 * Robolectric tests that use the app's content provider only through the ContentResolver. They
 * cover region filtering, the pastor–church join, single-row URIs, update and delete, MIME types,
 * rejected URIs, the tables of a fresh database, the upgrade from a version 1 file to version 4,
 * and replacement on a repeated id or region name. The helpers turn key–value pairs into
 * ContentValues and collect one column from a cursor, closing it afterwards.
 */
package org.calritor.calritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.calritor.calritor.data.AppContract;
import org.calritor.calritor.data.AppContract.ChurchEntry;
import org.calritor.calritor.data.AppContract.PastorEntry;
import org.calritor.calritor.data.AppContract.RegionEntry;
import org.calritor.calritor.data.AppDbHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Even positions are keys and odd positions are values, each stored as its string form:
     * row("id", 10, "region_id", 1) puts "10" and "1". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues row(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return values;
    }

    private static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even if the column is missing and
        // getColumnIndexOrThrow throws.
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    private List<String> names(Uri uri) {
        // Sorted by id, so the expected lists follow the ids given in the rows, not the insertion
        // order.
        return column(resolver.query(uri, null, null, null, "id"), "name");
    }

    private static List<String> tables(SQLiteDatabase db) {
        // Lists user tables by name, leaving out sqlite_ internal tables and the android_metadata
        // table Android adds to the database.
        return column(db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name", null), "name");
    }

    @Test
    public void queriesFilterByRegionJoinChurchesAndReadIdUris() {
        assertEquals(3, resolver.bulkInsert(ChurchEntry.CONTENT_URI, new ContentValues[]{
                row("id", 10, "name", "Korhogo", "region_id", 1),
                row("id", 11, "name", "Cocody", "region_id", 3),
                row("id", 12, "name", "Yopougon", "region_id", 3)}));
        // Pastor 102 points at church 99, which does not exist, to test how the join treats a
        // pastor without a church.
        resolver.bulkInsert(PastorEntry.CONTENT_URI, new ContentValues[]{
                row("id", 100, "name", "Koné", "church_id", 10),
                row("id", 101, "name", "Diallo", "church_id", 12),
                row("id", 102, "name", "Sans église", "church_id", 99)});
        resolver.insert(RegionEntry.CONTENT_URI, row("id", 5, "name", "Sud"));

        // Only churches 11 and 12 have region_id 3, and they come back in id order.
        assertEquals(List.of("Cocody", "Yopougon"), names(ChurchEntry.buildChurchWithRegionUri("3")));
        assertEquals(List.of("Korhogo", "Cocody", "Yopougon"), names(ChurchEntry.CONTENT_URI));
        // Pastor 100 joins church 10 and pastor 101 joins church 12. Pastor 102 has no match and
        // does not appear, so the join keeps only matched pairs.
        Cursor joined = resolver.query(PastorEntry.buildPastorWithChurchUri(),
                new String[]{"pastor.name", "church.name AS church_name"}, null, null, "pastor.id");
        assertEquals(List.of("Korhogo", "Yopougon"), column(joined, "church_name"));
        // Id URIs match the id column, not _id: region 5 is found although its row was the first
        // one inserted into its table, and church 12 is found although its row is the third.
        assertEquals(List.of("Sud"), names(RegionEntry.buildRegionUri(5)));
        assertEquals(List.of("Yopougon"), names(ChurchEntry.buildChurchUri(12)));
    }

    @Test
    public void updateAndDeleteTouchOnlyTheSelectedRow() {
        resolver.bulkInsert(AppContract.OfficeEntry.CONTENT_URI, new ContentValues[]{
                row("id", 1, "name", "Paul"), row("id", 2, "name", "Anne")});
        // The selection limits the change to id 1; the return value is the number of rows changed.
        assertEquals(1, resolver.update(AppContract.OfficeEntry.CONTENT_URI, row("name", "Paul K."), "id = ?", new String[]{"1"}));
        assertEquals(List.of("Paul K.", "Anne"), names(AppContract.OfficeEntry.CONTENT_URI));
        assertEquals(1, resolver.delete(AppContract.OfficeEntry.CONTENT_URI, "id = ?", new String[]{"2"}));
        assertEquals(List.of("Paul K."), names(AppContract.OfficeEntry.CONTENT_URI));
    }

    @Test
    public void typesAndUnknownUris() {
        // Table URIs and the pastor–church join report the list type, and an id URI reports the
        // single-item type.
        assertEquals(AppContract.DateEntry.CONTENT_TYPE, resolver.getType(AppContract.DateEntry.CONTENT_URI));
        assertEquals(AppContract.MissionEntry.CONTENT_ITEM_TYPE, resolver.getType(AppContract.MissionEntry.buildMissionUri(3)));
        assertEquals(PastorEntry.CONTENT_TYPE, resolver.getType(PastorEntry.buildPastorWithChurchUri()));
        // The provider does not accept a query on a single pastor or an insert on a region id URI;
        // both throw.
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.query(PastorEntry.buildPastorUri(1), null, null, null, null));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.insert(RegionEntry.buildRegionUri(1), row("id", 1)));
    }

    @Test
    public void aFreshDatabaseHasTheNineTables() {
        // The exact list of nine names, in alphabetical order, also shows that no extra tables are
        // created.
        assertEquals(List.of("big_dates", "church", "department", "infos", "ministry", "mission", "office", "pastor", "region"),
                tables(new AppDbHelper(app).getReadableDatabase()));
    }

    @Test
    public void aVersionOneDatabaseGainsTheMissingTablesAndKeepsItsRows() {
        // Builds a version 1 file by hand, with six tables and one region row, where the helper
        // will open it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(AppDbHelper.DATABASE_NAME), null);
        for (String table : new String[]{"region", "department", "church", "pastor", "office", "big_dates"}) {
            old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT)");
        }
        old.insert("region", null, row("id", 1, "name", "Nord"));
        // Setting the version to 1 makes the helper upgrade the file instead of creating a new
        // one.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new AppDbHelper(app).getReadableDatabase();
        assertEquals(4, db.getVersion());
        // The upgrade must add the three tables missing from version 1 and leave the existing
        // region row in place.
        assertTrue(tables(db).containsAll(List.of("infos", "mission", "ministry")));
        assertEquals(List.of("Nord"), names(RegionEntry.CONTENT_URI));
    }

    @Test
    public void anExistingIdOrRegionNameReplacesTheRow() {
        resolver.insert(PastorEntry.CONTENT_URI, row("id", 1, "name", "Koné"));
        // A second insert with the same id replaces the first row, leaving one pastor with the
        // newer name.
        resolver.insert(PastorEntry.CONTENT_URI, row("id", 1, "name", "Koné Samuel"));
        assertEquals(List.of("Koné Samuel"), names(PastorEntry.CONTENT_URI));

        resolver.insert(RegionEntry.CONTENT_URI, row("id", 1, "name", "Nord"));
        // The region name is also unique: region 2 with the same name replaces region 1, so only
        // id "2" is left.
        resolver.insert(RegionEntry.CONTENT_URI, row("id", 2, "name", "Nord"));
        assertEquals(List.of("2"), column(resolver.query(RegionEntry.CONTENT_URI, null, null, null, null), "id"));
    }
}
