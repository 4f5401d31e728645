/*
 * Shows the signed-in user's profile header (phone, nickname, avatar) above a list of menu
 * entries, and sends taps on either to other screens. When the view is created, loadUserInfo
 * either fetches the user from the server into the UserManager singleton or, when logged out, uses
 * what that singleton already holds. It then calls updateUserInfo, which rebuilds the shared items
 * list, and initAdapter, which binds that list once per view and afterwards only refreshes it.
 * Views must be bound before loading, because the logged-out path touches them synchronously.
 * EventBus messages and pull-to-refresh re-run the same path later.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserCenter;
import com.bumptech.glide.Glide;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResCheckver;
import com.brivono.aprotect.model.response.ResUser;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.brivono.aprotect.ui.UserCenter.Contacts.ContactsActivity;
import com.brivono.aprotect.ui.UserCenter.FriendsPermissionActivity;
import com.brivono.aprotect.ui.UserCenter.LocationSettingActivity;
import com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate.RemindCoordinateListActivity;
import com.brivono.aprotect.ui.UserCenter.NickNameActivity;
import com.brivono.aprotect.ui.UserCenter.SettingsActivity;
import com.brivono.aprotect.ui.UserCenter.UnlockActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment whose list, adapter and EventBus registration follow the view lifecycle rather than the
 * fragment's.
 */
public class UserCenterFragment extends Fragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ImageView avatarView;
    public TextView phoneText;
    public TextView nicknameText;
    /**
     * Backing list handed to the adapter at construction; updateUserInfo clears and refills this
     * same instance, so it must never be replaced with a new list.
     */
    public List<UserCenter> items = new ArrayList<>();
    /**
     * Null until the first initAdapter call after a view is created; initAdapter uses this to
     * decide between building and refreshing.
     */
    public UserCenterAdapter adapter;
    /**
     * Lazily built cache of the fixed menu entries, reused by every rebuild of items.
     */
    public List<UserCenter> menuItems = null;
    /**
     * Logged-out users are sent to login. Otherwise the profile editor is opened with "-1" as cid
     * and the current avatar URL and nickname from UserManager. The same bundle is passed both as
     * intent extras and as the startActivity options argument.
     */
    private void onProfileClick(final View view) {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        String headicon = UserManager.getInstance().getHeadicon();
        String nickname = UserManager.getInstance().getNickname();
        final Bundle bundle = new Bundle();
        bundle.putString("cid", "-1");
        bundle.putString("iconUrl", headicon);
        bundle.putString("nickName", nickname);
        Intent intent = new Intent(getActivity(), NickNameActivity.class);
        intent.putExtras(bundle);
        startActivity(intent, bundle);
    }

    /**
     * Built once per fragment instance, in display order, with ids 2, 12, 3, 4, 5, 6, 7, 11. The
     * first constructor argument is the id that the click switch in initAdapter matches, so a new
     * entry needs a matching case there or taps on it do nothing.
     */
    public final List<UserCenter> getMenuItems() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(new UserCenter(2, false, R.mipmap.user_tracking, R.string.locationregistration));
            menuItems.add(new UserCenter(12, false, R.mipmap.friends_permission, R.string.friends_permission));
            menuItems.add(new UserCenter(3, false, R.mipmap.user_jinji, R.string.usercenter_jinji));
            menuItems.add(new UserCenter(4, false, R.mipmap.ic_gongneng, R.string.usercenter_gongneng));
            menuItems.add(new UserCenter(5, false, R.mipmap.user_share, R.string.usercenter_share));
            menuItems.add(new UserCenter(6, false, R.mipmap.user_protocol, R.string.usercenter_protocol));
            menuItems.add(new UserCenter(7, false, R.mipmap.user_settings, R.string.usercenter_settings));
            menuItems.add(new UserCenter(11, false, R.mipmap.ic_location, R.string.usercenter_location));
        }
        return menuItems;
    }

    /**
     * First call after view creation builds the adapter over items and wires the layout manager,
     * refresh listener and click routing. Every later call only notifies the adapter, since it
     * already reads the shared list. Any exception is logged and swallowed, so callers such as the
     * network callback never see it.
     */
    public final void initAdapter(final Context context) {
        try {


        if (adapter == null) {
            adapter = new UserCenterAdapter(context, R.layout.item_list_user, items);
            // Hooked here rather than in onViewCreated so the refresh listener is attached exactly
            // once per adapter.
            initRefreshLayout(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            // Stops the list dispatching nested scroll events to a scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Every row requires login; a logged-out tap only opens login and nothing is
                    // tracked.
                    if (!UserManager.getInstance().isLogin()) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    // The row's id picks the destination. For example, the first row is always the
                    // VIP entry with id 1, which opens the unlock screen. Ids without a case fall
                    // through with no action.
                    UserCenter userCenter = (UserCenter) adapter.getItem(position);
                    switch (userCenter.getItemName()) {
                        case 1: {
                            // Each case logs an analytics event through MobclickAgent before
                            // navigating.
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_unlock", AnalyticsHelper.getEventParams("ad_usercenter_unlock"));
                            startActivity(new Intent(getActivity(), UnlockActivity.class));
                        }
                        break;
                        case 2: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_remind", AnalyticsHelper.getEventParams("ad_usercenter_remind"));
                            // Id 2 is gated on VIP status: non-VIP users get a toast and are
                            // redirected to the unlock screen instead of the reminder list.
                            if (!UserManager.getInstance().isIsvip()) {
                                Toast.makeText(context, context.getString(R.string.noticemsg_needopenvip), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getActivity(), UnlockActivity.class));
                            } else {
                                startActivity(new Intent(getActivity(), RemindCoordinateListActivity.class));
                            }
                        }
                        break;
                        case 12: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_friends_permission", AnalyticsHelper.getEventParams("ad_usercenter_friends_permission"));
                            if (!UserManager.getInstance().isLogin()) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                            startActivity(new Intent(getActivity(), FriendsPermissionActivity.class));

                        }
                        break;
                        case 3: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_jinji", AnalyticsHelper.getEventParams("ad_usercenter_jinji"));


                            startActivity(new Intent(getActivity(), ContactsActivity.class));
                        }
                        break;
                        case 4: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_guide", AnalyticsHelper.getEventParams("ad_usercenter_guide"));
                            BaseActivity.openWeb(getActivity(), "https://app.example/html/user_guide.html", getString(R.string.usercenter_gongneng),100);
                        }
                        break;
                        case 5: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_share", AnalyticsHelper.getEventParams("ad_usercenter_share"));
                            // Asynchronous: shows a loading dialog and opens the share chooser
                            // only after the server replies.
                            shareApp(getActivity());
                        }
                        break;
                        case 6: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_service", AnalyticsHelper.getEventParams("ad_usercenter_service"));
                            BaseActivity.openWeb(getActivity(), "https://app.example/html/user_service.html", getString(R.string.usercenter_protocol),180);

                        }
                        break;
                        case 7: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_settings", AnalyticsHelper.getEventParams("ad_usercenter_settings"));
                            if (!UserManager.getInstance().isLogin()) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                break;
                            }
                            startActivity(new Intent(getActivity(), SettingsActivity.class));
                        }
                        break;
                        case 11: {
                            MobclickAgent.onEventObject(getActivity(), "ad_usercenter_location", AnalyticsHelper.getEventParams("ad_usercenter_location"));
                            startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                        }
                        break;
                    }

                }
            });
        } else {
            // The adapter already holds items, so refreshing is enough after updateUserInfo has
            // rebuilt it in place.
            adapter.notifyDataSetChanged();
        }
        } catch (Exception e) {
            Log.e("initAdapter异常了", "initAdapter异常了");
            e.printStackTrace();
        }

    }

    /**
     * A pull reloads with showLoading true, so the loading dialog appears alongside the refresh
     * spinner. It uses the context given to the first initAdapter call.
     */
    public final void initRefreshLayout(final Context context) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("onRefresh: ", "initRefreshLayout刷新了");
                loadUserInfo(context, true);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_user_center_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Registration happens in onViewCreated, so checking first keeps unregistering paired with
        // the view lifecycle and avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            Log.e("UserCenterFragment: ", "onDestroyView:EventBus_unregister");
            EventBus.getDefault().unregister(this);
        }
        // a new view gets its own adapter
        adapter = null;
    }

    // Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state
    // has been restored in to the view. This gives subclasses a chance to initialize themselves once they know their view
    // hierarchy has been completely created. The fragment's view hierarchy is not however attached to its parent at this point.
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound before loadUserInfo because, when logged out, that call immediately uses
        // refreshLayout, the text views and recyclerView.
        recyclerView = view.findViewById(R.id.user_recycler);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        Context context = getActivity();
        avatarView = view.findViewById(R.id.user_avatar_view);
        phoneText = view.findViewById(R.id.user_phone);
        nicknameText = view.findViewById(R.id.tvNickname);
        // Initial load shows the loading dialog and ends by creating the adapter, either directly
        // or from the network callback.
        loadUserInfo(context, true);

        view.findViewById(R.id.user_top_layout).setOnClickListener((v) -> {
            onProfileClick(v);
        });
        // Registered after the first load. Because the subscriber is sticky, the most recent
        // sticky MessageEvent is delivered at once on registration and may trigger a second update
        // or load.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread. "eb_user_info" redraws from the values already in UserManager
     * without a request, "eb_load_user_info" refetches from the server without a dialog, and any
     * other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getEventBus(MessageEvent msg) {
        if (TextUtils.equals(msg.getMessage(), "eb_user_info")) {
            updateUserInfo();
            initAdapter(getActivity());
        } else if (TextUtils.equals(msg.getMessage(), "eb_load_user_info")) {
            loadUserInfo(getActivity(), false);
        }
    }

    public final void loadUserInfo(final Context context, boolean showLoading) {
        if (!UserManager.getInstance().isLogin()) {
            // No request will run, so the spinner is stopped here; the header and list are rebuilt
            // from whatever UserManager currently holds.
            refreshLayout.setRefreshing(false);
            updateUserInfo();
            initAdapter(context);
            return;
        }
        if (showLoading) {
            // The dialog is kept in the static BaseActivity.dialog field, and the callback
            // dismisses whatever that field holds when it runs.
            BaseActivity.dialog = LoadingDialog.show(context, context.getString(R.string.noticemsg_loading));
        }
        ApiClient.getUserInfo(context, new ApiClient.ResultCallback() {
            @Override
            public void onResult(int res, String remark, String response) {
                // Dismissed whether or not showLoading was true, using the current value of the
                // static field.
                LoadingDialog.dismiss(BaseActivity.dialog);
                refreshLayout.setRefreshing(false);
                try {
                    // Res 0 means success. The response JSON is parsed into ResUser, stored in
                    // UserManager, and then drawn.
                    if (res == 0) {
                        ResUser resUser = JSON.parseObject(response, ResUser.class);
                        UserManager.getInstance().setUserManagerFromResUser(resUser);
                        updateUserInfo();
                    } else {
                        Log.e("请求用户信息,服务器报错:", "res=" + res + ",remark=" + remark + ",response=" + response);
                        Toast.makeText(context, remark, Toast.LENGTH_SHORT).show();
                        // On a server error the list is left as it was, because this return skips
                        // initAdapter.
                        return;
                    }
                } catch (Exception e) {
                    // A parse or update failure is only logged; execution continues to initAdapter
                    // so the list is still bound or refreshed.
                    Log.e("请求用户信息异常了", "请求用户信息异常了");
                    e.printStackTrace();
                }
                initAdapter(context);
            }
        });
    }

    public final void updateUserInfo() {
        // Reads every value from UserManager, so it shows whatever the last load or login stored
        // there.
        phoneText.setText(UserManager.getInstance().getPhone());
        String nickName = UserManager.getInstance().getNickname();
        if (TextUtils.isEmpty(nickName)) {
            nickName = getString(R.string.mrnc);
        }
        nicknameText.setText(nickName);
        String headicon = UserManager.getInstance().getHeadicon();
        // With an empty avatar URL no load is started, and the image view keeps whatever it
        // already showed.
        if (!TextUtils.isEmpty(headicon)) {
            Glide.with(getActivity()).load(headicon).into(avatarView);
        }
        // Rebuilding clears the shared list the adapter was constructed with, so the adapter must
        // be refreshed afterwards; callers do that through initAdapter. The VIP entry (id
        // 1) is built here rather than in getMenuItems because its VIP flag and expiry change per
        // user.
        items.clear();
        // The VIP entry always comes first, followed by the fixed menu entries
        UserCenter userCenter = new UserCenter();
        userCenter.setItemName(1);
        userCenter.setImgJiesou(R.mipmap.ic_unlock);
        userCenter.setJiesuo_name(R.string.usercenter_vip);
        userCenter.setIsvip(UserManager.getInstance().isIsvip());
        // The expiry is read in seconds and multiplied in long arithmetic. For example,
        // 2,000,000,000 seconds becomes 2,000,000,000,000 ms without wrapping past the int range.
        long mills = (long)UserManager.getInstance().getVip_expired_at() * 1000L;
        String timeFormatText = DateUtils.format(mills, "yyyy-MM-dd HH:mm:ss");
        userCenter.setVip_expired_at(timeFormatText);
        items.add(userCenter);
        // After this, items holds 1 VIP entry followed by the 8 cached menu entries, 9 rows in
        // all.
        items.addAll(getMenuItems());
    }


    /**
     * Fetches share text from the server, then opens a chooser. A loading dialog covers the
     * request and is dismissed on both success and failure.
     */
    public final void shareApp(final Context context) {
        BaseActivity.dialog = LoadingDialog.show(context, context.getString(R.string.noticemsg_loading));
        ApiClient.getCheckver(context, new ApiCallback() {

            @Override
            public void onSuccess(int res, String response) {
                LoadingDialog.dismiss(BaseActivity.dialog);
                Log.e("postFormDataAvatar:", response);
                ResCheckver resUpdateInfo = JSON.parseObject(response, ResCheckver.class);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The message and the share URL are joined with no separator between them.
                String content = resUpdateInfo.getSms_msg() + resUpdateInfo.getShare_url();
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                // Set on the inner share intent, which the chooser then launches.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.sharetext)));
            }

            @Override
            public void onFailure(int res, String remark, String response) {
                LoadingDialog.dismiss(BaseActivity.dialog);
                Log.e("postFormDataAvatar:", response);
                // On failure only the server's remark is shown, and no chooser opens.
                Toast.makeText(context, remark, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
