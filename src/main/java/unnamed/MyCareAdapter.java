/*
 * Lays out the add-people list with two registered row types: type 1 is the invite-by-phone row
 * and type 2 an existing invitation. Taps go to two ApplyItemListeners, one for the invite row and
 * one for invitation rows, and each must be set before its row is tapped. The invite field shows
 * whatever setPhone last stored.
 */
package unnamed;

import android.widget.EditText;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResApplyItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The add-people screen: item type 1 invites the phone number in its field (filled from
 * setPhone); the other rows are invitations, each to invite again or delete.
 */
public class MyCareAdapter extends BaseMultiItemQuickAdapter<ResApplyItem, BaseViewHolder> {
    private ApplyItemListener itemListener;
    private ApplyItemListener inviteListener;
    private String phone;

    public MyCareAdapter(List<ResApplyItem> data) {
        super(data);
        addItemType(1, R.layout.item_apply_invite);
        addItemType(2, R.layout.item_apply);
    }

    public void setItemListener(ApplyItemListener listener) {
        this.itemListener = listener;
    }

    public void setInviteListener(ApplyItemListener listener) {
        this.inviteListener = listener;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResApplyItem item) {
        if (item.getItemType() == 1) {
            EditText input = holder.getView(R.id.apply_phone_input);
            // Every rebind refills the field from phone, which replaces any text typed and not yet
            // sent.
            input.setText(phone);
            holder.getView(R.id.apply_invite).setOnClickListener(v ->
                    inviteListener.invitePhone(input.getText().toString().trim()));
            return;
        }
        // Invitation rows show the nickname, or the phone when the nickname is empty.
        holder.setText(R.id.apply_name, DateUtils.formatFriendName(item.getNickname(), item.getPhone()));
        holder.setText(R.id.apply_time, item.getTime());
        holder.getView(R.id.apply_invite_again).setOnClickListener(v -> itemListener.inviteApplyItem(item));
        holder.getView(R.id.apply_delete).setOnClickListener(v -> itemListener.deleteApplyItem(item));
    }
}
