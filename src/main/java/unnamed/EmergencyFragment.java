/*
 * Builds an emergency screen with three tappable areas, each of which sends a logged-out user to
 * the login screen instead of acting. For a logged-in user, two areas record an analytics event
 * and open their own activities. The third records an event and shows a list dialog, and the
 * chosen index either opens the phone dialer or posts an SOS request. The SOS request shows a
 * loading dialog, then shows a toast or opens the contacts screen depending on the result.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.UserCenter.Contacts.ContactsActivity;
import com.brivono.aprotect.ui.sos.JingdiActivity;
import com.brivono.aprotect.ui.sos.ShoudianActivity;
import com.umeng.analytics.MobclickAgent;

public class EmergencyFragment extends Fragment {
    /**
     * The login check runs before the analytics event, so taps by logged-out users record no
     * event; openShoudian and showCallDialog use the same guard.
     */
    private void openJingdi(View view) {
        if (!UserManager.getInstance().isLogin()) {
            Intent login = new Intent(getActivity(), LoginActivity.class);
            startActivity(login);
            // Returning here keeps the target activity from also opening on top of the login
            // screen.
            return;
        }
        MobclickAgent.onEventObject(getActivity(), "ad_jing_di", AnalyticsHelper.getEventParams("ad_jing_di"));
        Intent intent = new Intent(getActivity(), JingdiActivity.class);
        startActivity(intent);
    }

    private void openShoudian(View view) {
        if (!UserManager.getInstance().isLogin()) {
            Intent login = new Intent(getActivity(), LoginActivity.class);
            startActivity(login);
            return;
        }
        MobclickAgent.onEventObject(getActivity(), "ad_shou_dian", AnalyticsHelper.getEventParams("ad_shou_dian"));
        Intent intent = new Intent(getActivity(), ShoudianActivity.class);
        startActivity(intent);
    }

    private void showCallDialog(Context context, View view) {
        if (!UserManager.getInstance().isLogin()) {
            Intent login = new Intent(getActivity(), LoginActivity.class);
            startActivity(login);
            return;
        }
        MobclickAgent.onEventObject(getActivity(), "ad_110", AnalyticsHelper.getEventParams("ad_110"));
        String title = getString(R.string.call_centre);
        // The order of this array must match the indexes in handleCallChoice: entry 0 dials and
        // entry 1 sends the SOS request.
        String[] items = context.getResources().getStringArray(R.array.police_call_choices);
        // handleCallChoice is passed as the selection callback and receives the tapped item's
        // index.
        ListDialogs.showListDialog(context, title, items, null, this::handleCallChoice, null);
    }

    // First choice dials the police, second sends an SOS request.
    private void handleCallChoice(int index) {
        // An index other than 0 or 1 matches no case, so nothing happens.
        switch (index) {
            case 0:
                dialPolice();
                break;
            case 1:
                sendSos();
                break;
        }
    }

    public final void dialPolice() {
        try {
            // ACTION_DIAL only fills the number into the dialer and the user must still press
            // call, so no call permission is required.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendSos() {
        // getActivity() is read when the request starts and the callbacks use that activity, so
        // they also work once the fragment is detached.
        Context context = getActivity();
        String url = "https://api.service.example/api/v5/center/sos";
        // context must be non-null here, because both the message lookup and the dialog use it.
        Dialog progressDialog = LoadingDialog.show(context, context.getString(R.string.msg_loading));
        ApiClient.post(context, url, null, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                // Both callbacks dismiss the loading dialog first, so it is closed on success and
                // on failure.
                LoadingDialog.dismiss(progressDialog);
                // The returned data string is shown directly as the toast text.
                Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String message, String rawResponse) {
                LoadingDialog.dismiss(progressDialog);
                // Failure code 1013 opens the contacts screen instead of showing a toast, and any
                // other code shows the message.
                if (code == 1013) {
                    Intent contacts = new Intent(context, ContactsActivity.class);
                    context.startActivity(contacts);
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once so that the call-police listener passes this same activity to showCallDialog.
        Context context = getActivity();
        Log.e("onCreateView", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_emergency_layout, container, false);
        contentView.findViewById(R.id.jingdi_layout).setOnClickListener(view -> openJingdi(view));
        contentView.findViewById(R.id.shoudian_layout).setOnClickListener(view -> openShoudian(view));
        contentView.findViewById(R.id.call_police).setOnClickListener(view -> showCallDialog(context, view));
        return contentView;
    }
}
