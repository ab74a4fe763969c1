/*
 * Lists regions from the app's content provider in a ListView, sorted by name, and hands the
 * contacts column of a tapped row to the hosting activity. onCreateView builds the list with an
 * adapter that has no cursor yet. onActivityCreated then starts a cursor loader, whose finished
 * cursor is swapped into that adapter, and onLoaderReset takes it out again. The host must
 * implement the nested listener interface.
 */
package org.calritor.calritor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.calritor.calritor.R;
import org.calritor.calritor.adapters.RegionAdapter;
import org.calritor.calritor.data.AppContract;

/**
 * A simple {@link Fragment} subclass.
 */
public class RegionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = RegionFragment.class.getSimpleName();

    private static final int REGION_LOADER = 1;

    private OnRegionFragmentInteractionListener mListener;

    private ListView mRegionView;
    private RegionAdapter mAdapter;

    /**
     * Projection passed to the loader; the click handler reads the "contacts" column by name, so
     * that column must stay in this list.
     */
    public static final String[] REGION_COLUMNS = {
            "_id",
            "id",
            "name",
            "president",
            "contacts",
            "email",
    };

    public RegionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRegionFragmentInteractionListener) {
            mListener = (OnRegionFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnRegionFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region, container, false);

        mRegionView = view.findViewById(R.id.region);

        // Assign empty view
        View empty = view.findViewById(R.id.region_empty);
        mRegionView.setEmptyView(empty);

        // Starts with a null cursor, so the empty view stays visible until onLoadFinished swaps in
        // rows.
        mAdapter = new RegionAdapter(getContext(), null, 0);
        mRegionView.setAdapter(mAdapter);
        mRegionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get row cursor
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Set contacts
                final String contacts = cursor.getString(cursor.getColumnIndexOrThrow("contacts"));
                if (mListener != null) {
                    // The contacts value is passed unchanged to a listener method whose parameter
                    // is named phone.
                    mListener.onRegionFragmentInteraction(contacts);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mAdapter already exists when onLoadFinished uses it;
        // initLoader reuses an existing loader with this id instead of querying again.
        getLoaderManager().initLoader(REGION_LOADER, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnRegionFragmentInteractionListener {
        void onRegionFragmentInteraction(String phone);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every region row with no selection, ordered by region name.
        return new CursorLoader(getContext(), AppContract.RegionEntry.CONTENT_URI, REGION_COLUMNS, null, null, "region.name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the old cursor from the adapter when the loader resets, so the list stops reading
        // it.
        mAdapter.swapCursor(null);
    }
}
