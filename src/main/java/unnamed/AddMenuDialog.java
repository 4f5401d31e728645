/*
 * Shows three map-type buttons and reports the tapped button's index to the listener from
 * setListener, which must be set before any tap.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.brivono.aprotect.R;

/**
 * Chooses the map type: 0 normal, 1 satellite, 2 night. A choice closes the dialog.
 */
public class AddMenuDialog extends Dialog {
    private AddMenuListener listener;

    public AddMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_menu);
        int[] buttonIds = {R.id.map_type_normal, R.id.map_type_satellite, R.id.map_type_night};
        for (int i = 0; i < buttonIds.length; i++) {
            // A copy made on each pass, because the lambda needs an effectively final value;
            // tapping the second button passes 1.
            int type = i;
            findViewById(buttonIds[i]).setOnClickListener(v -> {
                // Closes before reporting, so the dialog is gone when the listener runs.
                dismiss();
                listener.onMapTypeChanged(type);
            });
        }
    }

    public void setListener(AddMenuListener listener) {
        this.listener = listener;
    }

    public interface AddMenuListener {
        void onMapTypeChanged(int type);
    }
}
