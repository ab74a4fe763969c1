/*
 * Lets the user search pastors by name and hands the phone number of a tapped result to the
 * hosting activity. The text field autocompletes from the pastor table through a filter query.
 * Pressing send stores the typed text in mPastor and restarts a cursor loader over pastors joined
 * with their church. onLoadFinished then swaps in the results, switches between the form card and
 * the search-again button, and sets a count message. That message survives recreation through the
 * saved state, while the results come back from the loader the LoaderManager keeps.
 */
package org.calritor.calritor.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.calritor.calritor.R;
import org.calritor.calritor.adapters.SearchPastorAdapter;
import org.calritor.calritor.data.AppContract;

public class SearchPastorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = SearchPastorFragment.class.getSimpleName();

    private static final int PASTOR_LOADER = 1;

    private static final String KEY_RESULTS_MSG = "results_msg";

    private OnSearchPastorFragmentInteractionListener mListener;

    // Views
    private CardView mCardView;
    private AutoCompleteTextView mPastorView;
    private TextView mMsgView;
    private ListView mResultsView;
    private Button mSendView;
    private Button mSearchView;

    // ListAdapter
    private SimpleCursorAdapter mPastorAdapter;
    private SearchPastorAdapter mResultsAdapter;

    // Form data
    private String mPastor;

    // Results message
    private String mResultsMsg;

    /**
     * Each column is qualified with its table because the rows combine pastor and church data; the
     * church name is aliased to church_name.
     */
    private static final String[] PASTOR_COLUMNS = {
            "pastor._id",
            "pastor.id",
            "pastor.name",
            "pastor.phone",
            "pastor.email",
            "church.name AS church_name"
    };

    /**
     * Mandatory constructor
     */
    public SearchPastorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchPastorFragmentInteractionListener) {
            mListener = (OnSearchPastorFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSearchPastorFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_pastor, container, false);

        // Get views
        mPastorView = view.findViewById(R.id.pastor);
        // These lookups must run before updateValuesFromBundle, which writes to mMsgView.
        mResultsView = view.findViewById(R.id.results);
        mSendView = view.findViewById(R.id.send);
        mMsgView = view.findViewById(R.id.message);
        mCardView = view.findViewById(R.id.cardview);
        mSearchView = view.findViewById(R.id.search);

        // Restore instance state
        updateValuesFromBundle(savedInstanceState);

        // Init the loader manager
        LoaderManager loaderManager = getLoaderManager();
        // initLoader keeps an existing loader, so the last search's results return after
        // recreation without querying again. Before the first search there is none to keep.
        if (loaderManager.getLoader(PASTOR_LOADER) != null) {
            loaderManager.initLoader(PASTOR_LOADER, null, this);
        }

        // Get adapters
        mResultsAdapter = new SearchPastorAdapter(getContext(), null, 0);
        // The results list starts empty; rows arrive only through onLoadFinished.
        mResultsView.setAdapter(mResultsAdapter);
        mResultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get row cursor
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Set phone
                final String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
                if (mListener != null) {
                    mListener.onSearchPastorFragmentInteraction(phone);
                }
            }
        });

        // The autocomplete adapter shows the name column in a one-line row; its cursor comes only
        // from the filter query below, not from the loader.
        mPastorAdapter = new SimpleCursorAdapter(
                getContext(),
                android.R.layout.simple_list_item_1,
                null, new String[] {"name"},
                new int[] {android.R.id.text1},
                0
        );

        // Set adapters
        mPastorView.setAdapter(mPastorAdapter);

        // Set filter provider
        mPastorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Runs on the filter's worker thread each time the typed text changes; the
                // constraint is wrapped in % so any name containing it matches.
                return getContext().getContentResolver().query(
                        AppContract.PastorEntry.CONTENT_URI,
                        new String[] {
                                "_id",
                                "name"
                        },
                        "name LIKE ?",
                        new String[] { "%" + constraint + "%"},
                        "name ASC"
                );
            }
        });

        // Without this converter, choosing a suggestion would fill the field with the cursor's
        // toString(). Here it inserts the pastor's name, which search then reads.
        mPastorAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                // Get column index
                int columnIndex = cursor.getColumnIndex("name");
                // The filter query's projection always includes name, so the index found here is
                // valid.
                return cursor.getString(columnIndex);
            }
        });


        // Send form event
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Show the search form again
        mSearchView.setOnClickListener(new View.OnClickListener() {
            // Reopens the form while the previous results and message stay on screen until the
            // next search.
            @Override
            public void onClick(View v) {
                // Update widgets
                mSearchView.setVisibility(View.GONE);
                mCardView.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save results msg
        outState.putString(KEY_RESULTS_MSG, mResultsMsg);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSearchPastorFragmentInteractionListener {
        void onSearchPastorFragmentInteraction(String phone);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses mPastor as search set it just before restartLoader, and matches the name as a
        // substring anywhere.
        return new CursorLoader(
                getContext(),
                AppContract.PastorEntry.buildPastorWithChurchUri(),
                PASTOR_COLUMNS,
                "pastor.name LIKE ?",
                new String[] {"%" + mPastor + "%"},
                "pastor.name ASC"
        );
    }

    /**
     * After each finished load the visibility switches: any rows hide the form card and show the
     * search-again button, while zero rows keep the form open for another try.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Update widgets
        if (data.getCount() > 0) {
            mCardView.setVisibility(View.GONE);
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            mSearchView.setVisibility(View.GONE);
            mCardView.setVisibility(View.VISIBLE);
        }
        // Update results message
        mResultsMsg = "";
        // The plural text is chosen only above one, so 0 and 1 both use the singular; for example,
        // 3 rows give "3 pasteurs trouvés".
        if (data.getCount() > 1) {
            mResultsMsg = data.getCount() + " pasteurs trouvés";
        } else {
            mResultsMsg = data.getCount() + " pasteur trouvé";
        }
        mMsgView.setText(mResultsMsg);
        // Swap cursor
        mResultsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor held by the results list when the loader is reset.
        mResultsAdapter.swapCursor(null);
    }

    /**
     * Update values from Instance state Bundle
     *
     * @param savedInstanceState
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // The keySet check separates a restored state from a fresh start. A state saved before any
        // search holds null under this key, which then shows as an empty but visible message.
        if (savedInstanceState != null && savedInstanceState.keySet().contains(KEY_RESULTS_MSG)) {
            // Set message
            mResultsMsg = savedInstanceState.getString(KEY_RESULTS_MSG);
            mMsgView.setText(mResultsMsg);
            mMsgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get search results
     */
    private void search() {
        // Get form data
        mPastor = mPastorView.getText().toString();
        // An empty field stops here with a toast, so the loader never runs with the pattern "%%",
        // which would match every pastor.
        if (mPastor.isEmpty()) {
            Toast.makeText(getContext(), "Veuillez saisir le nom d'un pasteur.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Update results text view
        mMsgView.setVisibility(View.VISIBLE);

        LoaderManager loaderManager = getLoaderManager();
        // restartLoader discards any previous results and queries again with the new mPastor,
        // whereas initLoader would keep the old cursor.
        loaderManager.restartLoader(PASTOR_LOADER, null, this);
    }

}
