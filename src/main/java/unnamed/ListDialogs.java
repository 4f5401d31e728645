/*
 * Builds a list dialog anchored to the bottom of the screen at full width, with rows from
 * ListItemAdapter. Tapping a row reports a position to ItemChoiceListener, then dismisses the
 * dialog and returns focus to the list. The dialog is shown first, and its content view and window
 * size are applied afterwards.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ListDialogs {
    public ListDialogs() {
    }

    /**
     * Returns the dialog, which is already visible. Tapping outside cancels it. onCancelListener
     * may be null, and then no cancel listener is set.
     */
    public static Dialog showListDialog(Context context, final String group, String[] groupNames, String text, final ItemChoiceListener itemChoiceListener, DialogInterface.OnCancelListener onCancelListener) {
        final Dialog dialog = new Dialog(context, 2131886320);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }

        dialog.show();
        final String custom = context.getString(2131820573);
        LinearLayout layout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131492917, null);
        final ListView listView = layout.findViewById(2131296443);
        ListItemAdapter adapter = new ListItemAdapter(context, group, groupNames, text, custom);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a group header the first row is not a choice, so positions shift by one
                if (group != null && !group.equals("")) {
                    // Example: with a header, tapping row 3 reports 2. Tapping row 0 gives -1,
                    // which fails the check, so the call below reports position 0 unadjusted.
                    int adjusted = position - 1;
                    if (adjusted >= 0) {
                        itemChoiceListener.onItemChosen(adjusted);
                        dialog.dismiss();
                        listView.requestFocus();
                        return;
                    }
                }

                // Without a group, the adapter position is reported as it is.
                itemChoiceListener.onItemChosen(position);
                dialog.dismiss();
                listView.requestFocus();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        lp.x = 0;
        // Combined with Gravity.BOTTOM, the large negative y is meant to keep the dialog at
        // the bottom edge.
        lp.y = -1000;
        // The width comes from the default display's pixel width, so the dialog spans the whole
        // screen.
        lp.width = d.getWidth();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(layout);
        return dialog;
    }

    public interface ItemChoiceListener {
        void onItemChosen(int position);
    }
}
