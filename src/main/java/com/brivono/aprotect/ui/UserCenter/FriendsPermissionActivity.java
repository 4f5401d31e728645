/*
 * Shows a care list in a pull-to-refresh RecyclerView and lets the user toggle an entry's hide
 * flag, delete an entry after a confirm dialog, or open NickNameActivity for one entry. Each
 * change is posted through ApiClient, and on success the whole list is fetched again by
 * loadCareList. loadCareList refills the shared careList in place and calls bindAdapter, which
 * builds the adapter once and only refreshes it afterwards. The adapter reports hide and delete
 * taps back through the CareListListener methods. A sticky EventBus subscriber, registered in
 * onCreate and released in onDestroy, reloads the list on an eb_user_info message.
 */
package com.brivono.aprotect.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.response.ResCareList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.CareListAdapter;
import unnamed.CareListListener;
import unnamed.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import unnamed.LoadingDialog;
import org.greenrobot.eventbus.Subscribe;

public class FriendsPermissionActivity extends BaseActivity implements
        View.OnClickListener, CareListListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter by reference, so it must be refilled in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    public List<ResCareList> careList = new ArrayList<>();
    public CareListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_friend_permission_activity);
        ImageButton imageButton = findViewById(R.id.back_button);
        imageButton.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe);
        // A pull gesture reloads with the loading dialog shown; the spinner is stopped in both API
        // callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCareList(true);
            }
        });
        recyclerView = findViewById(R.id.care_list);
        loadCareList(true);
        // Registered after the first load starts; because the subscriber is sticky, a stored
        // eb_user_info event is delivered at once and starts a second load, without the dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        } }
    /**
     * dialogShow is true for the first load and for pull-to-refresh, and false for the quiet
     * reloads that follow a hide, delete or event, so those do not cover the screen.
     */
    public final void loadCareList(boolean dialogShow){
        if(dialogShow)
            dialog = LoadingDialog.show(this, getString(R.string.loading_please_wait));
        ApiClient.get(this, "https://api.service.example/api/v5/center/care_list" , null, new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, String response) {
                LoadingDialog.dismiss(dialog);
                swipeRefreshLayout.setRefreshing(false);
                // The response body is a JSON array that fastjson maps to ResCareList objects;
                // clearing and then adding keeps the same list object the adapter reads.
                List<ResCareList> list = JSON.parseArray(response, ResCareList.class);
                careList.clear();
                careList.addAll(list);
                bindAdapter();
            }
            @Override
            public void onFailure(int statusCode, String errorMessage, String details) {
                LoadingDialog.dismiss(dialog);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * The first call creates and wires the adapter and the layout manager; every later call only
     * notifies it, because it already holds careList.
     */
    public final void bindAdapter(){
        if(adapter==null){
            adapter = new CareListAdapter(careList);
            adapter.setOnHideClickListener(this);
            adapter.setOnDeleteClickListener(this);
            // Only taps on the R.id.content child view reach the item-child listener below.
            adapter.addChildClickViewIds(R.id.content);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // position indexes careList directly, since the adapter displays this same
                    // list.
                    ResCareList resCareList = careList.get(position);
                    Bundle bundle = new Bundle();
                    // NickNameActivity reads these three keys from its extras; a real entry's cid
                    // is never "-1" there, so it opens in nickname-only mode.
                    bundle.putString("cid",resCareList.getCid());
                    bundle.putString("iconUrl",resCareList.getHeadicon());
                    bundle.putString("nickName",resCareList.getNickname());
                    Intent intent = new Intent(FriendsPermissionActivity.this,NickNameActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent,bundle);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onHideClick(ResCareList resCareList) {
        Log.e("onHideBtnPressed: ","请求切换好友权限");
        final Map<String, String> params = new HashMap<>();
        params.put("frid" , resCareList.getCid());
        // sends the inverted hide flag
        params.put("hide", "" + (1 - resCareList.getHide()));
        ApiClient.post(this, "https://api.service.example/api/v5/center/friends" , params, new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, String response) {
                Toast.makeText(FriendsPermissionActivity.this, getString(R.string.theme_permission_change_tips), Toast.LENGTH_SHORT).show();
                // Reloads without the dialog so the row shows the hide value the server now holds.
                loadCareList(false);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage, String details) {
                Toast.makeText(FriendsPermissionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void getEventBus(MessageEvent messageEvent) { if (TextUtils.equals(messageEvent.getMessage(), "eb_user_info")) {

        loadCareList(false);
    } }
    @Override
    public void onDeleteClick(ResCareList resCareList) {
        // Deletion is never sent straight away; it waits for the positive button of the confirm
        // dialog.
        showDeleteDialog(this,resCareList);
    }
    public final void showDeleteDialog(Context context,final ResCareList resCareList){
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText(getString(R.string.nick_name_delete_friend_title));
        confirmDialog.setMessage(getString(R.string.nick_name_delete_friend_content));
        // The negative button takes no further action, so cancelling leaves the entry untouched.
        confirmDialog.setNegativeButton(getString(R.string.confirm_dialog_negative), new ConfirmDialog.OnNegativeClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
            }
        });

        confirmDialog.setPositiveButton(getString(R.string.confirm_dialog_positive), new ConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                requestDeleteFriend(resCareList);
            }
        });
        confirmDialog.show();
    }
    public final void requestDeleteFriend(ResCareList resCareList){
        // The dialog is stored in the shared field so both callbacks can dismiss it.
        dialog = LoadingDialog.show(this, getString(R.string.loading_please_wait));
        final Map<String, String> params = new HashMap<>();
        params.put("frid", resCareList.getCid()+"");
        ApiClient.post(this, "https://api.service.example/api/v5/center/friend_del" , params, new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, String response) {
                LoadingDialog.dismiss(dialog);
                // On success the list is fetched again rather than the row being removed locally,
                // so the view always matches the server.
                loadCareList(false);
            }
            @Override
            public void onFailure(int statusCode, String errorMessage, String details) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(FriendsPermissionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
        }
    }
}
