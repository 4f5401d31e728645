/*
 * Lists the user's location reminders and lets them add, edit or delete them. loadCoordinates
 * fetches the list on create, on pull-to-refresh, after a delete, and when the edit screen returns
 * RESULT_OK for request code 0. It refills the shared coordinates list in place and calls
 * updateAdapter. The adapter is built once around that same list, so later loads only notify it.
 * Its edit and delete callbacks come back into this activity as onEdit and onDelete.
 */
package com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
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
import com.brivono.aprotect.model.response.ResRemindCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.CoordinateActionListener;
import unnamed.CoordinateAdapter;
import unnamed.DateUtils;
import unnamed.LoadingDialog;

public class RemindCoordinateListActivity extends BaseActivity implements View.OnClickListener, CoordinateActionListener {
    public Button addButton;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView listView;
    /**
     * The same list instance is given to the adapter, so it must be changed in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    public List<ResRemindCoordinate> coordinates = new ArrayList<>();
    public CoordinateAdapter adapter;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_list);

        ImageButton backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        addButton = findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
        Button helpBtn = findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh reuses loadCoordinates, whose success and failure callbacks both stop
        // the refresh spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                loadCoordinates();
            }
        });
        listView = findViewById(R.id.recyclerView);
        loadCoordinates();
    }
    public final void loadCoordinates() {
        dialog = LoadingDialog.show(this, getString(R.string.msg_loading));
        ApiClient.get(this, "https://api.service.example/api/v5/track/geofence", null, new ApiCallback() {
            @Override
            public void onSuccess(int code, String result) {
                // Any exception here, such as a parse failure, shows the network error toast; the
                // dialog and spinner are already cleared by then because those calls come first.
                try {
                    LoadingDialog.dismiss(dialog);
                    refreshLayout.setRefreshing(false);
                    List<ResRemindCoordinate> remindCoordinates = JSON.parseArray(result, ResRemindCoordinate.class);
                    // Hide the add button once five reminders exist
                    if(remindCoordinates.size() >= 5){
                        if(addButton.getVisibility() == View.VISIBLE){
                            addButton.setVisibility(View.GONE);
                        }
                    }else {

                        // For fewer than five, the button is shown again, e.g. after a delete
                        // drops the count from five to four.
                        if(addButton.getVisibility() != View.VISIBLE){
                            addButton.setVisibility(View.VISIBLE);
                        }
                    }
                    coordinates.clear();
                    coordinates.addAll(remindCoordinates);
                    // Runs only after the list has been refilled, so the adapter always sees the
                    // new contents.
                    updateAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RemindCoordinateListActivity.this, getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg, String result) {
                // On failure the current list and add button are left as they were.
                LoadingDialog.dismiss(dialog);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void updateAdapter() {
        // The first successful load builds the adapter and layout manager; every later load only
        // calls notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CoordinateAdapter(coordinates);
            // This activity serves as both the item click listener and the edit/delete action
            // listener.
            adapter.setOnItemClickListener(this);
            adapter.setActionListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEdit(ResRemindCoordinate coordinate) {
        Intent intent = new Intent(this, RemindCoordinateEditActivity.class);
        Bundle bundle = new Bundle();
        // isEdit true plus the parcelable "model" is exactly what the edit screen reads to prefill
        // its form.
        bundle.putBoolean("isEdit", true);
        bundle.putParcelable("model", coordinate);
        intent.putExtra("bundle", bundle);
        // Add and edit share request code 0, so a successful save from either triggers a reload.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDelete(ResRemindCoordinate coordinate) {
        dialog = LoadingDialog.show(this, getString(R.string.msg_loading));
        Map<String,Object> params =new HashMap<>();
        // The id is sent as the string form of geo_id, e.g. 42 becomes "42".
        params.put("id", ""+ coordinate.getGeo_id());
        ApiClient.post(this, "https://api.service.example/api/v5/track/geofence_del", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String result) {
                LoadingDialog.dismiss(dialog);
                // Reloads from the server instead of removing the item locally, so both the list
                // and the five-item add button rule reflect the new state.
                loadCoordinates();
            }

            @Override
            public void onFailure(int code, String msg, String result) {
                LoadingDialog.dismiss(dialog);
                // On failure, the message passed to the callback is shown and the list is not
                // reloaded.
                Toast.makeText(RemindCoordinateListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or add returns without RESULT_OK and causes no reload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadCoordinates();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.help_btn:
                DateUtils.showHelp(this);
                break;
            case R.id.add_btn:
                Intent intent = new Intent(this, RemindCoordinateEditActivity.class);
                Bundle bundle = new Bundle();
                // With isEdit false, the edit screen reads no model and saves with geo_id 0,
                // creating a new reminder.
                bundle.putBoolean("isEdit", false);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 0);
                break;
        }
    }


}
