/*
 * Handles the server reply to the care-people request. It stops the loading dialog and the refresh
 * spinner, then appends the parsed people to the fragment's allPeople and stores rows that are not
 * the user's own in CarePeopleDb. It then redraws the list and starts an address lookup for
 * everyone with coordinates. RegeocodeCallback later fills in those addresses and redraws again.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.FriendsListManager;
import com.brivono.aprotect.model.response.ResMyCarePeople;

import java.util.ArrayList;
import java.util.List;

public class LoadPeopleCallback extends ApiClient.ResultCallback {
    public final Context context;
    public final MyCarePeopleFragment fragment;

    public LoadPeopleCallback(MyCarePeopleFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResult(int resultCode, String msg, String data) {
        LoadingDialog.dismiss(BaseActivity.dialog);
        SwipeRefreshLayout refreshLayout = MyCarePeopleFragment.getRefreshLayout(this.fragment);
        refreshLayout.setRefreshing(false);
        // A non-zero resultCode is a failure. The toast shows data, while msg goes only to the
        // log.
        if (resultCode != 0) {
            Log.e("getMyCarePeople:", msg);
            Toast.makeText(this.context, data, Toast.LENGTH_SHORT).show();
        } else {
            try {
                List<ResMyCarePeople> people = JSON.parseArray(data, ResMyCarePeople.class);
                // people is passed to FriendsListManager before the null check below.
                FriendsListManager.getInstance().addAll(people);
                if (people != null) {
                    // This appends rather than replaces. loadCarePeople has already cleared
                    // allPeople and added the user's own row, so the server rows follow that row.
                    this.fragment.allPeople.addAll(people);
                }

                if (this.fragment.allPeople.size() > 0) {
                    // "lng,lat" pairs of everyone with a known position, resolved to addresses below
                    List<String> list = new ArrayList<>();
                    for (ResMyCarePeople person : this.fragment.allPeople) {
                        // A position counts as known only when both latitude and longitude are
                        // strictly positive. Example: lng 116.4 and lat 39.9 add "116.4,39.9",
                        // while lat 0.0 skips the person.
                        if (person.getLat() > 0.0D && person.getLng() > 0.0D) {
                            list.add(person.getLng() + "," + person.getLat());
                        }

                        try {
                            // Rows where getIsUser is true are not saved. A failing save is
                            // logged, and the loop moves on to the next person.
                            if (!person.getIsUser()) {
                                CarePeopleDb.getInstance(this.context).savePeople(person.getCid(), person.getNickname(), person.getPhone());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("SQLiteUtil: ", e.getMessage());
                        }
                    }

                    MyCarePeopleFragment.updateList(this.fragment, this.context);
                    if (list.size() > 0) {
                        // The lookup is started only when at least one pair exists.
                        // RegeocodeCallback matches the results back to people by the order of
                        // this list.
                        AddressResolver.resolve(this.context, list, new RegeocodeCallback(this));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.context, this.fragment.getString(2131820750), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
