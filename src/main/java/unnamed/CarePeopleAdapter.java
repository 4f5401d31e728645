package unnamed;

import android.content.Context;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResMyCarePeople;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The people list: item type 1 is a person (the user's own row first), item type 2 the row that
 * leads a non-member to unlocking. The buttons reach MyCarePeopleFragment as child clicks.
 */
public class CarePeopleAdapter extends BaseMultiItemQuickAdapter<ResMyCarePeople, BaseViewHolder> {
    private final Context mContext;

    public CarePeopleAdapter(Context context, int layoutResId, List<ResMyCarePeople> data) {
        super(data);
        this.mContext = context;
        addItemType(1, layoutResId);
        addItemType(2, R.layout.item_care_unlock);
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        if (item.getItemType() != 1) {
            return;
        }
        holder.setText(R.id.care_name, DateUtils.formatFriendName(item.getNickname(), item.getPhone()));
        holder.setText(R.id.care_position, item.getPosition());
        holder.setText(R.id.care_battery, mContext.getString(R.string.row_battery, item.getBattery()));
        holder.setText(R.id.care_network, mContext.getString(R.string.row_network, item.getNetwork()));
        holder.setGone(R.id.care_special_mark, !item.getSpecial());
        // Dialling and special care concern other people, not the user's own row.
        holder.setGone(R.id.btn_call_people, item.getIsUser());
        holder.setGone(R.id.btn_special_care, item.getIsUser());
    }
}
