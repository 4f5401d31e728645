/*
 * Builds a titleless dialog that reads a name and a phone, posts them through ApiClient, and on
 * success closes itself and tells the listener. The phone is required; the name may be empty. The
 * listener must be set through setOnDoneListener before a successful reply arrives, since it is
 * called without a check.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.brivono.aprotect.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a name and a phone number and adds them as an emergency contact on the server. The
 * dialog closes and the listener is told only when the server took the contact.
 */
public class AddContactDialog extends Dialog {
    private final EditText nameEdit;
    private final EditText phoneEdit;
    private OnDialogDoneListener listener;

    public AddContactDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_contact);
        nameEdit = findViewById(R.id.add_contact_name);
        phoneEdit = findViewById(R.id.add_contact_phone);
        findViewById(R.id.add_contact_ok).setOnClickListener(v -> addContact());
    }

    public void setOnDoneListener(OnDialogDoneListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields are trimmed, so a phone of only spaces counts as empty and is refused with a
     * toast before any request is sent.
     */
    private void addContact() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), R.string.toast_input_search, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", nameEdit.getText().toString().trim());
        params.put("phone", phone);
        ApiClient.post(getContext(), "https://api.service.example/api/v5/center/contact_add", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                dismiss();
                listener.onContactsChanged();
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                // Any other code, or no reply at all, shows the server's message and leaves the
                // dialog open with its input, so the user can try again.
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface OnDialogDoneListener {
        void onContactsChanged();
    }
}
