/*
 * Shows the signed-in user's contacts in a vertical list and lets the user add, delete or message
 * them. The list arrives from the server as a JSON array. Pull-to-refresh, the add dialog's done
 * callback, and each successful delete or message from a list row all end in getData. getData
 * refills the shared contacts list in place and calls showContacts. The adapter is built once over
 * that same list object, so later loads only report a change. The add button is shown only while
 * fewer than three contacts are held.
 */
package com.brivono.aprotect.ui.UserCenter.Contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResContactPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AddContactDialog;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ContactActionListener;
import unnamed.ContactsAdapter;
import unnamed.DateUtils;
import unnamed.LoadingDialog;

/**
 * 联系人页
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener, ContactActionListener, AddContactDialog.OnDialogDoneListener {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ContactsAdapter adapter;
    /**
     * Handed to the adapter by reference. It is cleared and refilled rather than replaced, so the
     * adapter keeps seeing current data.
     */
    public List<ResContactPeople> contacts = new ArrayList<>();
    public Button addContactBtn;

    /**
     * 获取联系人
     */
    public final void getData() {
        // Without a login no request is made. The spinner is still stopped so a pull-to-refresh
        // does not keep spinning, and the list keeps what it last showed.
        if(!UserManager.getInstance().isLogin()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // dialog is a field from BaseActivity; both callbacks below dismiss whatever it holds when
        // they run.
        dialog = LoadingDialog.show(this, getString(2131820679));
        ApiClient.get(this, "https://api.service.example/api/v5/center/contact", null, new ApiCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(dialog);
                refreshLayout.setRefreshing(false);
                // Old entries are dropped only after parsing succeeds, so if parsing throws, the
                // previous list is left intact.
                List<ResContactPeople> tempContacts = JSON.parseArray(response, ResContactPeople.class);
                contacts.clear();
                contacts.addAll(tempContacts);
                showContacts();
            }
            @Override
            public void onFailure(int code, String msg, String data) {
                // On failure the list stays as it was and no message is shown.
                LoadingDialog.dismiss(dialog);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The first call binds a new adapter and a vertical layout manager to the recycler view; later
     * calls only report that the shared list changed.
     */
    public final void showContacts() {
        if(adapter == null) {
            adapter = new ContactsAdapter(contacts);
            adapter.setContext(this);
            adapter.setActionListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
        // Caps contacts at three: with 0, 1 or 2 the add button shows; with 3 or more it is hidden
        // but keeps its layout space.
        if(contacts.size() < 3)
            addContactBtn.setVisibility(View.VISIBLE);
        else
            addContactBtn.setVisibility(View.INVISIBLE);
    }

    public final void showAddContactDialog() {
        AddContactDialog dialog = new AddContactDialog(this);
        dialog.setOnDoneListener(this);
        dialog.show();
    }

    /**
     * Called from a list row. The server identifies the contact by phone number alone. On success
     * the whole list is reloaded rather than the row being removed locally, so the view matches
     * the server.
     */
    @Override
    public void deleteContact(ResContactPeople contact) {
        dialog = LoadingDialog.show(this, getString(2131820679));
        Map<String, String> params = new HashMap<>();
        params.put("phone", contact.getPhone());
        ApiClient.post(this, "https://api.service.example/api/v5/center/contact_del", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(dialog);
                getData();
            }
            @Override
            public void onFailure(int code, String msg, String data) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(ContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same request shape as deleteContact against another endpoint. Success shows a localized
     * confirmation and reloads the list; failure shows the server's message.
     */
    @Override
    public void sendContactMessage(ResContactPeople contact) {
        dialog = LoadingDialog.show(this, getString(2131820679));
        Map<String, String> params = new HashMap<>();
        params.put("phone", contact.getPhone());
        ApiClient.post(this, "https://api.service.example/api/v5/center/contact_msg", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(ContactsActivity.this, DateUtils.getLocalizedString(ContactsActivity.this, 2131820619), Toast.LENGTH_SHORT).show();
                getData();
            }
            @Override
            public void onFailure(int code, String msg, String data) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(ContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called when the add dialog is done. Reloading picks up the new contact and re-checks the
     * three-contact cap.
     */
    @Override
    public void onContactsChanged() {
        getData();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                showAddContactDialog();
                break;
        }
    }

    /**
     * Hides the add button until the first load decides its visibility, and wires the back button,
     * add button and pull-to-refresh. The recycler view is looked up before loading because
     * showContacts needs it once data arrives.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492895);
        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        addContactBtn = findViewById(R.id.btn_add);
        addContactBtn.setOnClickListener(this);
        addContactBtn.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        getData();
    }
}
