/*
 * Shows a settings screen whose list holds four fixed entries: the user agreement, the privacy
 * agreement, account logoff and an entry that signs out directly. onCreate wires the back button
 * and the version label. It then calls refreshItems, which copies the cached menu from
 * getMenuItems into items, and initAdapter binds that same list to the RecyclerView. Tapping the
 * logoff entry records an analytics event and asks for confirmation. Confirming calls the server
 * logout endpoint behind a loading dialog and then signs out locally whatever the server answers.
 * Tapping the version label five times within one second appends extra build text to it.
 */
package com.brivono.aprotect.ui.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.UserCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ConfirmDialog;
import unnamed.LoadingDialog;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.UserCenterAdapter;
import unnamed.AnalyticsHelper;

public class SettingsActivity extends BaseActivity {

    /**
     * Must be assigned in onCreate before initAdapter first runs, because initAdapter uses it
     * without a null check when it creates the adapter.
     */
    public RecyclerView recyclerView;
    public UserCenterAdapter adapter;

    /**
     * The list the adapter is bound to; refreshItems changes it in place, so the adapter sees the
     * new contents once notifyDataSetChanged is called.
     */
    public List<UserCenter> items = new ArrayList<UserCenter>() ;
    public List<UserCenter> menuItems = null;
    /**
     * Builds the menu on the first call and caches it in menuItems, so later calls return the same
     * list and entries. The numbers 7 to 10 are the values the click handler in initAdapter
     * switches on through getItemName.
     */
    public final List<UserCenter> getMenuItems(){
        if(menuItems==null) {
            menuItems = new ArrayList<UserCenter>();
            menuItems.add(new UserCenter(7, false, R.drawable.litecc_ic_app_about_service, R.string.user_agent));
            menuItems.add(new UserCenter(8, false, R.drawable.litecc_menu_icon_about, R.string.privacy_agreement));
            menuItems.add(new UserCenter(9, false, R.drawable.litecc_ic_app_about_setting, R.string.logout_confirm));
            menuItems.add(new UserCenter(10, false, R.drawable.litecc_ic_app_about_help, R.string.trouble));
        }
        return menuItems;
    }

    /**
     * The first call creates the adapter over items and attaches a vertical layout manager and the
     * click handler; later calls only tell the adapter that items changed. Any exception, such as
     * recyclerView still being null, is logged and swallowed.
     */
    public final void initAdapter(final Context mContext){
        try {
            if (adapter == null) {
                adapter = new UserCenterAdapter(mContext,R.layout.layout_setting_cell, items);
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        UserCenter entity = (UserCenter) adapter.getItem(position);
                        // Values other than 7 to 10 are ignored. Cases 7 and 8 open agreement
                        // pages in a web view with a matching title. Case 9 records an event and
                        // asks for confirmation, while case 10 signs out at once with no dialog
                        // and no server call.
                        switch (entity.getItemName()) {
                            case 7:
                                BaseActivity.openWeb(mContext, "https://api.example/html/user_protocal.html", getString(R.string.user_agent), 180);
                                break;
                            case 8:
                                BaseActivity.openWeb(mContext, "https://api.example/html/privacy_agreement.html", getString(R.string.privacy_agreement), 180);
                                break;
                            case 9:
                                com.umeng.analytics.MobclickAgent.onEventObject(mContext, "ad_settings_logoff", AnalyticsHelper.getEventParams("ad_settings_logoff"));
                                showLogoutDialog(mContext);
                                break;
                            case 10:
                                ApiClient.signOut(mContext);
                                break;
                        }
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("initAdapter异常了","initAdapter异常了");
            e.printStackTrace();
        }
    }

    /**
     * Clearing before addAll stops repeated calls from duplicating the four entries.
     */
    public final void refreshItems(Context mContext){
        items.clear();
        items.addAll(getMenuItems());
        initAdapter(mContext);
    }

    /**
     * The loading dialog is kept in dialog so both callbacks can dismiss it, and an empty
     * parameter map is posted. Success and failure both end in ApiClient.signOut, so the local
     * session ends even when the server call fails.
     */
    public final void logout(final Context context){
        Map<String, String> requestParams = new HashMap<>();
        dialog = LoadingDialog.show(context, context.getString(R.string.main_please_wait));
        ApiClient.post(context, "https://api.example/api/v5/center/logout", requestParams, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(dialog);
                Log.d("~~~:", "" + data);
                ApiClient.signOut(context);
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                LoadingDialog.dismiss(dialog);
                Log.e("~~~:", "" + code);
                ApiClient.signOut(context);
            }
        });
    }

    /**
     * The negative handler is empty, so only the positive button leads to logout.
     */
    public final void showLogoutDialog(final Context context){
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleText(getString(R.string.logout_confirm));
        confirmDialog.setMessage(getString(R.string.logout_confirm_tip));
        confirmDialog.setNegativeButton(getString(R.string.negative), new ConfirmDialog.OnNegativeClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
            }
        });
        confirmDialog.setPositiveButton(getString(R.string.positive), new ConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                logout(context);
            }
        });
        confirmDialog.show();
    }

    /**
     * A sliding window of the uptimes of the last five taps on the version label; slots not yet
     * filled stay 0.
     */
    public long[] mHits = new long[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        TextView tvVersion = findViewById(R.id.tv_version);
        final String version = String.format(getString(R.string.app_version), AnalyticsHelper.getVersionName(this));
        tvVersion.setText(version);
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 每次点击时，数组向前移动一位
                 * 赋值为开机时间
                 * 最后一个减去第一个的时间小于1000，及连续点击
                 */
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //为数组最后一位赋值
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                Log.e("mHits", "onClick: " + mHits[0]);
                // Example: taps at uptimes 10000, 10200, 10400, 10600 and 10800 give 10800 - 10000
                // = 800, which is at most 1000, so the label changes. With fewer than five taps
                // mHits[0] is still 0, so the difference is the whole uptime and the check fails
                // once the device has been up longer than a second.
                if (mHits[mHits.length - 1] - mHits[0] <= 1000) {
                    // Resetting the window means the next reveal needs five fresh taps.
                    mHits = new long[5];//重新初始化数组
                    // The suffix is added to the saved version string, not the current label text,
                    // so repeated reveals don't stack it.
                    tvVersion.setText(version + "_android04_0(2021/06/08 10:45:39)");
                    Log.e("mHits", ""+tvVersion.getText());
                }
            }
        });

        // Runs after recyclerView is assigned, since initAdapter's first call uses it.
        refreshItems(this);
        getMenuItems();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e("onDestroy: ","SettingsActivity销毁了");
    }
}
