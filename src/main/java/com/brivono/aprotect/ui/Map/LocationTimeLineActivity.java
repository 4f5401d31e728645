/*
 * Fetches a target's location timeline for a start/end range and shows it in a vertical list.
 * onCreate reads the range and target from the intent extras and triggers the first load; a
 * pull-to-refresh calls the same loader again. loadTimeLines posts the range to the server,
 * refills the shared timeLines list in place and hands the entry count to showTimeLines, which
 * builds or refreshes the adapter.
 */
package com.brivono.aprotect.ui.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.response.ResLocationTimeLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.LoadingDialog;
import unnamed.TimeLineAdapter;

public class LocationTimeLineActivity extends BaseActivity implements View.OnClickListener {
    public String startFormat;
    public String endFormat;
    public String startTime;
    public String endTime;
    public String targetId;
    public SwipeRefreshLayout refreshLayout;
    /**
     * This list object is given to the adapter once, so loads clear and refill it rather than
     * assigning a new list.
     */
    public List<ResLocationTimeLine> timeLines = new ArrayList<>();
    public TimeLineAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_get_time_line);
        Bundle bundle = getIntent().getExtras();
        // The formatted values are only displayed, while startStr, endStr and cid are the values
        // sent to the server.
        startFormat = bundle.getString("startFormat");
        endFormat = bundle.getString("endFormat");
        startTime = bundle.getString("startStr");
        endTime = bundle.getString("endStr");
        targetId = bundle.getString("cid");
        ((TextView) findViewById(R.id.tv_content)).setText(startFormat);
        ((TextView) findViewById(R.id.tv_end)).setText(endFormat);
        findViewById(R.id.back_btn).setOnClickListener(this);

        refreshLayout = this.findViewById(R.id.srl_refresh);
        // A swipe reruns the full load; the spinner is stopped in both callback branches.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadTimeLines();
            }
        });
        recyclerView = findViewById(R.id.rv_devices);
        loadTimeLines();
    }

    /**
     * 加载时间轴
     */
    public final void loadTimeLines() {
        // The dialog field comes from the base class and is dismissed on success and on failure.
        dialog = LoadingDialog.show(this, getString(R.string.loading));
        Map<String, String> param = new HashMap<String, String>();
        param.put("start", startTime);
        param.put("end", endTime);
        param.put("frid", targetId);
        String url = "https://api.example/api/v5/track/timeline";
        ApiClient.post(LocationTimeLineActivity.this, url, param, new ApiCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(dialog);
                refreshLayout.setRefreshing(false);
                List<ResLocationTimeLine> timeLineList = JSON.parseArray(response, ResLocationTimeLine.class);
                // Clearing first means a refresh replaces the old entries instead of appending to
                // them.
                timeLines.clear();
                if (timeLineList.size() > 0) {
                    timeLines.addAll(timeLineList);
                }
                // The parsed list's size is passed, so an empty result sets the count to zero.
                showTimeLines(timeLineList.size());
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                LoadingDialog.dismiss(dialog);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void showTimeLines(int count) {
        // The first call builds the adapter and layout manager; later calls only update the count
        // and notify. For example, a first load of 5 entries creates the adapter with 5, and a
        // refresh returning 3 sets 3 and redraws.
        if (adapter == null) {
            adapter = new TimeLineAdapter(timeLines);
            adapter.setItemCount(count);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItemCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
