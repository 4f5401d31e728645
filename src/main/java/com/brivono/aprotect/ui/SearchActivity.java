/*
 * Search screen for cared-for people. The list starts with CarePeopleDb.query(""), and each change
 * to the text goes to the adapter's filter, which runs runQuery with that text. Tapping a row,
 * pressing the keyboard's search action or pressing the search button all end in returnResult.
 * returnResult sets RESULT_OK with searchStr and fuzzySearch and finishes.
 */
package com.brivono.aprotect.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.widget.EditText_Clear;
import com.brivono.aprotect.widget.SearchListView;

import unnamed.CarePeopleDb;
import unnamed.CursorFilter;

/**
 * Searches the saved cared-for people as one types. A chosen row returns its phone for an exact
 * match (fuzzySearch 0); searching the typed text returns it for a partial match (fuzzySearch 1).
 */
public class SearchActivity extends BaseActivity {
    public EditText_Clear searchText;
    public SearchListView listView;
    public PeopleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchText = findViewById(R.id.search_text);
        listView = findViewById(R.id.search_list);
        // Starts with the same query the filter runs for empty text, so clearing the box brings
        // back this list.
        adapter = new PeopleAdapter(this, CarePeopleDb.getInstance(this).query(""));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // CursorAdapter's item is its cursor moved to that row, so the phone column is read
            // from the tapped row.
            Cursor cursor = (Cursor) adapter.getItem(position);
            returnResult(cursor.getString(cursor.getColumnIndexOrThrow("phone")), 0);
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including clearing the box, which asks for query("")
                // again.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true only for the search action consumes it; other actions fall through to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is returned untrimmed, even when empty.
                returnResult(searchText.getText().toString(), 1);
                return true;
            }
            return false;
        });
        findViewById(R.id.btn_search).setOnClickListener(v -> returnResult(searchText.getText().toString(), 1));
    }

    public final void returnResult(String searchStr, int fuzzySearch) {
        Intent data = new Intent();
        data.putExtra("searchStr", searchStr);
        data.putExtra("fuzzySearch", fuzzySearch);
        // Only these paths set a result; leaving with back gives the caller RESULT_CANCELED.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closes the cursor
        adapter.changeCursor(null);
    }

    /**
     * Rows of CarePeopleDb.query; filtering runs the query again with the typed text.
     */
    public static class PeopleAdapter extends CursorAdapter implements CursorFilter.CursorFilterClient {
        public CursorFilter filter;

        public PeopleAdapter(Context context, Cursor cursor) {
            // Flags 0 turn off auto-requery and the content observer, so the list does not refresh
            // by itself when the data changes; new rows come only through a filter run.
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without attaching, since the list view adds the row itself.
            return LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.search_nickname)).setText(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
            ((TextView) view.findViewById(R.id.search_phone)).setText(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // A null constraint becomes "", the same query the screen starts with.
            return CarePeopleDb.getInstance(mContext).query(constraint == null ? "" : constraint.toString());
        }

        @Override
        public Filter getFilter() {
            // One filter, so a slow earlier query can't publish over a later one
            if (filter == null) {
                filter = new CursorFilter(this);
            }
            return filter;
        }
    }
}
