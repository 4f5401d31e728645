/*
 * Creates or edits one location reminder. onCreate reads the "bundle" extra and, when its "isEdit"
 * flag is set, fills the form from the parcelable "model". The friends row and the two place rows
 * open pickers with request codes 1 and 2, and onActivityResult sends their results to
 * applyFriends and applyLocation. Those update the shared friends list, the row texts and the
 * lng/lat fields. saveCoordinate checks the form, posts these values as JSON, and on a response
 * code of 1 returns RESULT_OK and closes.
 */
package com.brivono.aprotect.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.FriendsListManager;
import com.brivono.aprotect.model.response.ResMyCarePeople;
import com.brivono.aprotect.model.response.ResRemindCoordinate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.HttpClient;
import unnamed.LoadingDialog;

public class RemindCoordinateEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the launching bundle; when false, no model is read and saveCoordinate sends geo_id
     * 0.
     */
    public boolean isEdit = false;
    /**
     * Only assigned in edit mode, so its geo_id is read only when isEdit is true.
     */
    public ResRemindCoordinate remindCoordinate;
    public EditText titleInput;
    public TextView friendsView;
    public TextView descView;
    public TextView addressView;
    /**
     * Ids of the chosen friends: seeded from the model when editing, replaced wholesale by
     * applyFriends, handed to the picker, and posted as the "friends" array.
     */
    public ArrayList<String> friends = new ArrayList<>();
    /**
     * lng and lat stay 0.0 for a new reminder until the map picker or the model sets them; they
     * are forwarded to the picker and posted unchanged.
     */
    public double lng;
    public double lat;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_edit);
        // The caller must supply a "bundle" extra, otherwise getBoolean below has nothing to read
        // from; both launch sites in the list screen supply one.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        isEdit = bundle.getBoolean("isEdit");
        titleInput = findViewById(R.id.title_view);
        friendsView = findViewById(R.id.friends_view);
        descView = findViewById(R.id.view_desc);
        addressView = findViewById(R.id.view_address);
        if (isEdit) {
            TextView header =  findViewById(R.id.header_title);
            header.setText(DateUtils.getLocalizedString(this, R.string.msg_edit_remind));
            remindCoordinate = bundle.getParcelable("model");
            titleInput.setText(remindCoordinate.getTitle());
            // Copies the ids into this activity's own list, so a later applyFriends clear does not
            // empty the model's list.
            friends.addAll(remindCoordinate.getFriends());
            if(remindCoordinate.getFriends().size()>0){
                StringBuilder sb=new StringBuilder();
                for(int i=0;i<remindCoordinate.getFriends().size();i++){
                    String id = remindCoordinate.getFriends().get(i);
                    // Each id is resolved through the shared friends map to a display name built
                    // from nickname and phone.
                    ResMyCarePeople friend =  FriendsListManager.getInstance().getFriendsMap().get(id);
                    sb.append(DateUtils.formatFriendName(friend.getNickname(),friend.getPhone()));
                    sb.append(",  ");
                }
                // Drop the trailing separator
                sb.delete(sb.length()-3,sb.length());
                friendsView.setText(sb.toString());
            }else {
                // With no friends, the row shows the all_friend text, which saveCoordinate treats
                // as nothing chosen.
                friendsView.setText(DateUtils.getLocalizedString(this, R.string.all_friend));
            }
            descView.setText(remindCoordinate.getDesc());
            addressView.setText(remindCoordinate.getAddress());
            lng = remindCoordinate.getLng();
            lat = remindCoordinate.getLat();
        }
        ImageButton backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        Button saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);

        // The three rows are clickable in both create and edit mode.
        friendsView.setOnClickListener(this);
        descView.setOnClickListener(this);
        addressView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_btn:
                saveCoordinate();
                break;
            case R.id.friends_view:
                Intent friendIntent = new Intent(this, ChooseFriendsActivity.class);
                Bundle friendBundle = new Bundle();
                friendBundle.putStringArrayList("friends", friends);
                friendIntent.putExtra("bundle", friendBundle);
                // Request code 1 matches the onActivityResult branch that calls applyFriends.
                startActivityForResult(friendIntent, 1);
                break;
            case R.id.view_address:
            // Both place rows open the same map picker, seeded with the current name, address and
            // coordinates; request code 2 routes the result to applyLocation.
            case R.id.view_desc:
                Intent intent = new Intent(this, ChooseMapAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name",descView.getText().toString());
                bundle.putString("address",addressView.getText().toString());
                bundle.putDouble("lng",lng);
                bundle.putDouble("lat",lat);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 2);
                break;
        }
    }

    public final void saveCoordinate() {
        // Trimmed first, so a title of only spaces counts as empty and stops the save.
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, DateUtils.getLocalizedString(this,R.string.msg_input_title), Toast.LENGTH_SHORT).show();
            return;
        }

        // The placeholder text means nothing has been chosen yet
        String friendsText = friendsView.getText().toString().trim();
        // Compared against the localized resource, so the check matches whatever language the
        // placeholder is shown in.
        if (friendsText.equals(DateUtils.getLocalizedString(this,R.string.all_friend))) {
            Toast.makeText(this, DateUtils.getLocalizedString(this,R.string.msg_choose_friends), Toast.LENGTH_SHORT).show();
            return;
        }

        String address=addressView.getText().toString().trim();
        if(address.equals(DateUtils.getLocalizedString(this,R.string.all_friend))){
            Toast.makeText(this, DateUtils.getLocalizedString(this,R.string.msg_choose_address), Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike title and address, the description is sent without trimming.
        String desc = descView.getText().toString();
        // dialog is a field from BaseActivity; it is dismissed at the start of the response
        // callback.
        dialog = LoadingDialog.show(this, getString(R.string.msg_loading));
        Map<String,Object> params = new HashMap<>();
        // One endpoint serves both cases: 0 for a new reminder, the existing geo_id when editing.
        params.put("geo_id",isEdit?remindCoordinate.getGeo_id():0);
        params.put("title",title);
        params.put("desc",desc);
        params.put("address",address);
        params.put("lng",lng);
        params.put("lat",lat);
        // toArray gives an Object[], which fastjson writes as a JSON array, e.g. ids 12 and 34
        // become ["12","34"].
        params.put("friends",friends.toArray());

        String body = new JSONObject(params).toJSONString();
        Log.d("~~~",body);

        byte[] postData= new byte[0];
        try {
            postData = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback runs once per request and is the only place the loading dialog is closed.
        HttpClient.post(this, "https://api.service.example/api/v5/track/geofence", HttpClient.getHeaders(this), postData, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int code, String msg, String res) {
                LoadingDialog.dismiss(dialog);
                Log.d("Service",res);
                JSONObject jsonObject= JSON.parseObject(res);
                // Success means the body's "code" field equals 1; any other value shows the body's
                // "data" string as the error toast.
                if(jsonObject.getIntValue("code") ==1){
                    Toast.makeText(RemindCoordinateEditActivity.this, DateUtils.getLocalizedString(RemindCoordinateEditActivity.this,R.string.remind_coordinate_success), Toast.LENGTH_SHORT).show();
                    // RESULT_OK makes the list screen, which started this with request code 0,
                    // reload its list.
                    setResult(RESULT_OK);
                    RemindCoordinateEditActivity.this.finish();
                } else {
                    String errMsg=jsonObject.getString("data");
                    Toast.makeText(RemindCoordinateEditActivity.this,errMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK, such as a picker closed with back, leave the form unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            applyFriends(data);
        } else if(requestCode == 2 && resultCode == RESULT_OK){
            applyLocation(data);
        }
    }

    /**
     * The map picker returns "title" and "subtitle", shown in the description and address rows,
     * along with new coordinates.
     */
    public final void applyLocation(Intent data){
        Bundle bundle = data.getBundleExtra("bundle");
        descView.setText(bundle.getString("title"));
        addressView.setText(bundle.getString("subtitle"));
        lng = bundle.getDouble("lng");
        lat = bundle.getDouble("lat");
    }
    /**
     * Replaces the whole selection; an empty result resets the row to the placeholder, which then
     * blocks saving.
     */
    public final void applyFriends(Intent data) {
        Bundle bundle = data.getBundleExtra("bundle");
        ArrayList<String> ids = bundle.getStringArrayList("friends");
        friends.clear();
        friends.addAll(ids);
        if(friends.size()>0){
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<friends.size();i++){
                String id = friends.get(i);
                ResMyCarePeople friend =  FriendsListManager.getInstance().getFriendsMap().get(id);
                sb.append(DateUtils.formatFriendName(friend.getNickname(),friend.getPhone()));
                sb.append(",  ");
            }
            // Removes the three-character ",  " appended after the last name, e.g. "A,  B,  "
            // becomes "A,  B".
            sb.delete(sb.length()-3,sb.length());
            friendsView.setText(sb.toString());
        }else {
            friendsView.setText(DateUtils.getLocalizedString(this,R.string.all_friend));
        }

    }



}
