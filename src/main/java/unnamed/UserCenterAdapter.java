package unnamed;

import android.content.Context;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Menu rows of the user centre and the settings screen: icon and name from the entry's resource
 * ids; the VIP entry (item 1) also shows whether the user is a member and until when.
 */
public class UserCenterAdapter extends BaseQuickAdapter<UserCenter, BaseViewHolder> {
    private final Context mContext;

    public UserCenterAdapter(Context context, int layoutResId, List<UserCenter> data) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, UserCenter item) {
        holder.setImageResource(R.id.user_item_icon, item.getImgJiesou());
        holder.setText(R.id.user_item_name, item.getJiesuo_name());
        boolean vipRow = item.getItemName() == 1;
        holder.setGone(R.id.user_item_vip, !vipRow);
        if (vipRow) {
            holder.setText(R.id.user_item_vip, item.getIsvip()
                    ? mContext.getString(R.string.row_vip_until, item.getVip_expired_at())
                    : mContext.getString(R.string.row_vip_none));
        }
    }
}
