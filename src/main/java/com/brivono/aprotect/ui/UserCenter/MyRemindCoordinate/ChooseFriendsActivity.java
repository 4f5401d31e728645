/*
 * Lets the user tick friends from the list held by FriendsListManager and returns the ticked cids
 * to the caller. The caller's current choice arrives as a string list under "friends" inside a
 * "bundle" extra, and selectedIds starts from it. Each row model's isSelected flag mirrors
 * selectedIds for display, and both are kept in step. Loading rebuilds the row models from the
 * manager, select-all rewrites both records at once, and a row tap flips one entry. The layout's
 * back button sends selectedIds back with RESULT_OK, while the done button toggles select-all.
 */
package com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.ChooseFriendModel;
import com.brivono.aprotect.model.FriendsListManager;
import com.brivono.aprotect.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.List;

import unnamed.FriendsAdapter;
import unnamed.LoadingDialog;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 选择好友页
 */
public class ChooseFriendsActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public Button selectAllButton;
    public FriendsAdapter adapter;
    /**
     * Cids of ticked friends. This is what gets returned, so every change to a row's isSelected is
     * matched here.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    public List<ChooseFriendModel> friends = new ArrayList<>();
    /**
     * True when every friend is ticked. It picks the select-all button's label and which way the
     * next select-all press goes.
     */
    public boolean allSelected = false;

    /**
     * Runs on the UI thread, so the list the adapter shows changes only where it is read.
     */
    private void populateFriends() {
        // Row models are rebuilt from the manager's current friends on each load, keeping ticks
        // for cids already in selectedIds. For example, with selectedIds [a] and friends a and b,
        // only a's row comes back ticked.
        List<ResMyCarePeople> carePeople = FriendsListManager.getInstance().getFriends();
        friends.clear();
        for(ResMyCarePeople person : carePeople) {
            String cid = person.getCid();
            ChooseFriendModel friend = new ChooseFriendModel();
            friend.cid = person.getCid();
            friend.nickname = person.getNickname();
            friend.phone = person.getPhone();
            friend.headicon = person.getHeadicon();
            if(selectedIds.contains(cid))
                friend.isSelected = true;
            else
                friend.isSelected = false;
            friends.add(friend);
        }
        // runOnUiThread runs its action immediately when called on the UI thread, so
        // onFriendsLoaded finishes before populateFriends returns.
        runOnUiThread(()-> onFriendsLoaded());
    }

    /**
     * Ends a load: it stops the pull spinner, shows the rebuilt rows and closes the dialog opened
     * by loadFriends.
     */
    private void onFriendsLoaded() {
        refreshLayout.setRefreshing(false);
        refreshAdapter();
        LoadingDialog.dismiss(dialog);
    }

    private void onSelectionSaved() {
        refreshAdapter();
        LoadingDialog.dismiss(dialog);
    }

    /**
     * Runs on the UI thread after allSelected was flipped; selectedIds is rebuilt from scratch,
     * becoming every cid or empty.
     */
    private void applySelectAll() {
        selectedIds.clear();
        for(ChooseFriendModel friend : friends) {
            if(allSelected) {
                friend.isSelected = true;
                selectedIds.add(friend.cid);
            }
            else {
                friend.isSelected = false;
            }
        }
        // Redraws the rows with their new flags and closes the dialog that onSelectAllClicked
        // opened.
        runOnUiThread(()-> onSelectionSaved());
    }

    /**
     * 获取好友
     */
    public final void loadFriends() {
        // The dialog opened here is closed by onFriendsLoaded at the end of populateFriends.
        dialog = LoadingDialog.show(this, getString(2131820679));
        populateFriends();
    }

    /**
     * 点击全选
     */
    public final void onSelectAllClicked() {
        // The flag and button text change first; the rows follow in applySelectAll.
        dialog = LoadingDialog.show(this, getString(2131820679));
        allSelected = !allSelected;
        if(allSelected)
            selectAllButton.setText(2131820603);
        else
            selectAllButton.setText(2131820602);
        applySelectAll();
    }

    /**
     * Row tap handler. The index is checked against friends, so a tap at a position past the last
     * row is ignored.
     */
    public final void toggleSelection(int pos) {
        if(pos < friends.size()) {
            ChooseFriendModel friend = friends.get(pos);
            friend.isSelected = !friend.isSelected;
            adapter.notifyDataSetChanged();
            if(friend.isSelected) {
                selectedIds.add(friend.cid);
            }
            else {
                selectedIds.remove(friend.cid);
            }
            // allSelected is recomputed by comparing counts with the manager's list. With 3
            // friends and 3 selected cids it becomes true; with no friends and no cids, the size >
            // 0 test keeps it false.
            if(selectedIds.size() > 0 && selectedIds.size() == FriendsListManager.getInstance().getFriends().size())
                allSelected = true;
            else
                allSelected = false;
            if(allSelected)
                selectAllButton.setText(2131820603);
            else
                selectAllButton.setText(2131820602);
        }
    }

    public final void refreshAdapter() {
        if(adapter == null) {
            adapter = new FriendsAdapter(friends);
            adapter.setContext(this);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    toggleSelection(position);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                // The selection goes back under the same "friends" key inside a "bundle" extra
                // that onCreate read it from, so the caller reads it the way it wrote it.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("friends", selectedIds);
                intent.putExtra("bundle",bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // The button with id btn_done acts as select-all here, not as a finish action.
            case R.id.btn_done:
                onSelectAllClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492893);
        Bundle extras = getIntent().getBundleExtra("bundle");
        // Requires the launching intent to carry the bundle extra with a friends list. The initial
        // choice is seeded before any rows exist.
        selectedIds.addAll(extras.getStringArrayList("friends"));

        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        selectAllButton = findViewById(R.id.btn_done);
        selectAllButton.setOnClickListener(this);
        // The label is chosen from the seeded selection against the manager's friend count, before
        // the first load runs.
        if(selectedIds.size() > 0 && selectedIds.size() == FriendsListManager.getInstance().getFriends().size())
            allSelected = true;
        if(allSelected)
            selectAllButton.setText(2131820603);
        else
            selectAllButton.setText(2131820602);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriends();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);

        loadFriends();
    }
}
