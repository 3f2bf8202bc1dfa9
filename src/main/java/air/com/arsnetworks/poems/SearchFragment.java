/*
 * Reuses the poem list inside a layout with a text field and a button. Pressing the button stores
 * the typed word and replaces the list's cursor with the poems whose verses contain it.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.DatabaseHelper;
import air.com.arsnetworks.poems.vahshi.R;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

public class SearchFragment extends PoemListFragment implements View.OnClickListener {

    /**
     * Starts empty, so the first list, built in onActivityCreated, uses the pattern '%%', which
     * matches every non-null verse.
     */
    private String word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment looks up its list view in this inflated layout.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        view.findViewById(R.id.btn_Search).setOnClickListener(this);
        return view;
    }

    @Override
    protected Cursor poems() {
        return new DatabaseHelper(getActivity()).searchPoems(word);
    }

    @Override
    public void onClick(View v) {
        // The changeCursor call below closes the previous cursor, and with it the helper that made
        // that cursor.
        word = ((EditText) getView().findViewById(R.id.et_Search)).getText().toString();
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(poems());
    }
}
