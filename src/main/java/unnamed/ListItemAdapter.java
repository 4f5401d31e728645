package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brivono.aprotect.R;

import java.util.Arrays;

/**
 * Rows of ListDialogs: a header row with the group when one is given (not clickable), then one
 * row per name.
 * The name equal to text is checked as the current choice; a text that is none of the names
 * checks the row named custom instead.
 */
public class ListItemAdapter extends BaseAdapter {
    private final Context context;
    private final String group;
    private final String[] names;
    private final String chosen;

    public ListItemAdapter(Context context, String group, String[] names, String text, String custom) {
        this.context = context;
        this.group = group;
        this.names = names;
        this.chosen = text == null || Arrays.asList(names).contains(text) ? text : custom;
    }

    private int headerCount() {
        return TextUtils.isEmpty(group) ? 0 : 1;
    }

    @Override
    public int getCount() {
        return headerCount() + names.length;
    }

    @Override
    public Object getItem(int position) {
        return position < headerCount() ? group : names[position - headerCount()];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The header is a title, not a choice.
     */
    @Override
    public boolean isEnabled(int position) {
        return position >= headerCount();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean header = position < headerCount();
        if (convertView == null) {
            int layout = header ? R.layout.item_list_dialog_header : R.layout.item_list_dialog;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        String name = (String) getItem(position);
        ((TextView) convertView).setText(name);
        if (!header) {
            ((CheckedTextView) convertView).setChecked(name.equals(chosen));
        }
        return convertView;
    }
}
