/*
 * Builds a titleless confirm dialog whose title, message and button texts are set after
 * construction; each button setter also installs that button's click handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivono.aprotect.R;

/**
 * A title, a message and two buttons. A button closes the dialog, then hands it to its listener.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.confirm_title);
        messageView = findViewById(R.id.confirm_message);
        negativeButton = findViewById(R.id.confirm_negative);
        positiveButton = findViewById(R.id.confirm_positive);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Calling this again replaces both the text and the handler; until it is called, this class
     * gives the button no handler.
     */
    public void setNegativeButton(String text, OnNegativeClickListener listener) {
        negativeButton.setText(text);
        // Because the dialog is dismissed first, it is already closed when the listener runs; the
        // listener must not be null.
        negativeButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(this);
        });
    }

    public void setPositiveButton(String text, OnPositiveClickListener listener) {
        positiveButton.setText(text);
        // Same order as the negative button: close first, then report.
        positiveButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(this);
        });
    }

    /**
     * Two interfaces with the same shape keep the negative and positive handlers as distinct
     * types.
     */
    public interface OnNegativeClickListener {
        void onClick(ConfirmDialog dialog);
    }

    public interface OnPositiveClickListener {
        void onClick(ConfirmDialog dialog);
    }
}
