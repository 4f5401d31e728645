/*
 * Connects the platform Filter to a client that owns a Cursor. performFiltering asks the client
 * for a cursor that matches the constraint and reports its row count. publishResults hands that
 * cursor back through changeCursor. convertResultToString also leaves a row's text to the client.
 */
package unnamed;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {
    public CursorFilterClient client;

    public CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.client.convertToString((Cursor)resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.client.runQuery(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = this.client.getCursor();
        // A null result, or the cursor the client already holds, is not passed on, so the client
        // keeps its current data.
        if (results.values != null && results.values != oldCursor) {
            this.client.changeCursor((Cursor)results.values);
        }

    }

    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence charSequence);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }
}
