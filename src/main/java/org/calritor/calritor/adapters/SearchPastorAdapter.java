/*
 * Inflates item_pastor for each new row and, on every bind, copies three columns of the current
 * cursor row into its text views by column name.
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
 * Shows one found pastor a row: name, phone and the name of the pastor's church.
 */
public class SearchPastorAdapter extends CursorAdapter {

    /**
     * The flags are passed through as given, so the caller controls whether the adapter observes
     * changes to the cursor.
     */
    public SearchPastorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_pastor, parent, false);
    }

    /**
     * church_name is not a column of the pastor table. The cursor must come from the pastor–church
     * join with the alias "church.name AS church_name", as AppProviderTest's query does, or
     * getColumnIndexOrThrow throws.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        ((TextView) view.findViewById(R.id.phone)).setText(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
        ((TextView) view.findViewById(R.id.church_name)).setText(cursor.getString(cursor.getColumnIndexOrThrow("church_name")));
    }
}
