package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResTraceLookFor;

/**
 * The result of looking up a phone number on the map: the number, where it is and whether it
 * belongs to a friend. The trace button closes the dialog and leaves the next step to the listener.
 */
public class TraceDialog extends Dialog {
    private final TextView phoneView;
    private final TextView addressView;
    private final TextView positionView;
    private final TextView friendView;
    private TraceDialogListener listener;

    public TraceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trace);
        phoneView = findViewById(R.id.trace_phone);
        addressView = findViewById(R.id.trace_address);
        positionView = findViewById(R.id.trace_position);
        friendView = findViewById(R.id.trace_friend);
        findViewById(R.id.trace_btn).setOnClickListener(v -> {
            dismiss();
            listener.onTraceClick();
        });
    }

    public void setListener(TraceDialogListener listener) {
        this.listener = listener;
    }

    public void setTraceData(ResTraceLookFor data) {
        phoneView.setText(data.getPhone());
        addressView.setText(data.getAddress());
        positionView.setText(getContext().getString(R.string.trace_dialog_position, data.getLat(), data.getLng()));
        friendView.setText(data.isIs_friend() ? R.string.trace_dialog_friend : R.string.trace_dialog_not_friend);
    }

    public interface TraceDialogListener {
        void onTraceClick();
    }
}
