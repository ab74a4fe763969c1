/*
 * Inflates item_region for each new row and fills four text views by column name on every bind. It
 * never looks at the position, so it shows whatever rows and order the cursor already has.
 */
package org.calritor.calritor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.calritor.calritor.R;

/**
 * Shows one region a row: its name, president, contacts and email, as RegionFragment queries
 * them.
 */
public class RegionAdapter extends CursorAdapter {

    /**
     * The flags are passed to CursorAdapter unchanged, so the caller decides whether the adapter
     * registers a content observer.
     */
    public RegionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_region, parent, false);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks name, president,
     * contacts or email, so the query's projection must include all four. A null value shows as
     * empty text.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        ((TextView) view.findViewById(R.id.president)).setText(cursor.getString(cursor.getColumnIndexOrThrow("president")));
        ((TextView) view.findViewById(R.id.contacts)).setText(cursor.getString(cursor.getColumnIndexOrThrow("contacts")));
        ((TextView) view.findViewById(R.id.email)).setText(cursor.getString(cursor.getColumnIndexOrThrow("email")));
    }
}
