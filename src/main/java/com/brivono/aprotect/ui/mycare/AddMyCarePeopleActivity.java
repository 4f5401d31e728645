/*
 * Shows the list of care applications fetched from the server and lets the user delete an entry or
 * invite a phone number. onCreate reads the phone extra and calls loadApplyList, whose success
 * path rebuilds applyItems and hands it to updateAdapter. The adapter calls back into
 * deleteApplyItem, invitePhone and inviteApplyItem through this activity as its listener. Each
 * network action shows the shared dialog first and dismisses it in its callbacks, and each
 * successful change ends by reloading the list. When the invite call fails with code 1006,
 * sendInviteSms takes over and opens the SMS app with text fetched from the server.
 */
package com.brivono.aprotect.ui.mycare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.response.ResApplyItem;
import com.brivono.aprotect.model.response.ResCheckver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApplyItemListener;
import unnamed.LoadingDialog;
import unnamed.MyCareAdapter;

public class AddMyCarePeopleActivity extends BaseActivity implements View.OnClickListener, ApplyItemListener {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public MyCareAdapter adapter;

    /**
     * Backing rows for the adapter; loadApplyList rebuilds this same list in place rather than
     * replacing it, and the adapter is constructed from it only once.
     */
    public List<ResApplyItem> applyItems = new ArrayList<>();

    /**
     * Phone number taken from the starting intent and passed to the adapter on every update; null
     * when the extra is absent.
     */
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mycare_people);

        Intent intent =  getIntent();
        phone = intent.getStringExtra("phone");

        // 返回
        ImageButton btn_back = findViewById(R.id.btn_back_add);
        btn_back.setOnClickListener(this);

        // 刷新
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reruns the same load, and both callbacks of loadApplyList turn the
        // spinner off.
        swipeRefresh.setOnRefreshListener(()->loadApplyList());

        // 初始化recyclerView
        recyclerView = findViewById(R.id.recyclerView);

        // Initial load; the RecyclerView gets its layout manager and adapter only when this first
        // succeeds.
        loadApplyList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void loadApplyList() {
        dialog = LoadingDialog.show(this, getString(R.string.loading));
        ApiClient.get(this, "https://app.example/api/v5/center/my_apply", null, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(dialog);
                swipeRefresh.setRefreshing(false);

                List list = JSON.parseArray(data, ResApplyItem.class);
                applyItems.clear();
                // The row built with ResApplyItem(1) goes ahead of the server rows, so index 0 is
                // always that fixed item and server entries start at index 1; two returned items
                // give three rows.
                applyItems.add(new ResApplyItem(1));
                applyItems.addAll(list);
                updateAdapter();
            }

            @Override
            public void onFailure(int code, String msg, String detail) {
                LoadingDialog.dismiss(dialog);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    public final void updateAdapter() {
        // The first call creates the adapter, sets this activity as both item and invite listener
        // and attaches it; later calls only refresh the phone and notify, since the rows were
        // already changed in applyItems.
        if (adapter == null) {
            adapter = new MyCareAdapter(applyItems);
            adapter.setItemListener(this);
            adapter.setInviteListener(this);
            adapter.setPhone(phone);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setPhone(phone);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_add:
                finish();
                break;
        }
    }

    @Override
    public void deleteApplyItem(ResApplyItem item) {
        dialog = LoadingDialog.show(this, getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        // Appending "" turns recid into its string form for the string-valued parameter map.
        params.put("recid", item.getRecid() + "");
        ApiClient.post(this, "https://app.example/api/v5/center/apply_del", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(dialog);
                // Reloading shows a fresh dialog and replaces the rows, so the deleted entry
                // disappears only after the server confirms.
                loadApplyList();
            }

            @Override
            public void onFailure(int code, String msg, String detail) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(AddMyCarePeopleActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void invitePhone(final String phone) {
        dialog = LoadingDialog.show(this, getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ApiClient.post(this, "https://app.example/api/v5/center/invite", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(AddMyCarePeopleActivity.this, getString(R.string.invite_success), Toast.LENGTH_SHORT).show();
                loadApplyList();
            }

            @Override
            public void onFailure(int code, String msg, String detail) {
                // On failure code 1006 the dialog stays open and sendInviteSms dismisses it in its
                // own callbacks; any other code closes it here and shows the server message.
                if (code == 1006) {
                    // 改为短信邀请
                    sendInviteSms(phone);
                } else {
                    LoadingDialog.dismiss(dialog);
                    Toast.makeText(AddMyCarePeopleActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void inviteApplyItem(ResApplyItem item) {
        // Invites the number stored on the tapped row through the same path as a typed number.
        invitePhone(item.getPhone());
    }

    public void sendInviteSms(final String phone) {
        ApiClient.getCheckver(this, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                // Dismissed before the try block so the dialog closes even when parsing or
                // launching throws.
                LoadingDialog.dismiss(dialog);
                try {
                    ResCheckver checkver = JSON.parseObject(data, ResCheckver.class);

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    // The body is the server's message directly followed by the share URL, with no
                    // separator added.
                    intent.putExtra("sms_body", checkver.getSms_msg() + checkver.getShare_url());
                    startActivity(intent);

                    loadApplyList();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getcheckver:", e.getMessage() + "");
                }
            }

            @Override
            public void onFailure(int code, String msg, String detail) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(AddMyCarePeopleActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
