/*
 * Binds each ChooseFriendModel to a row with its name (the phone when there is no nickname), its
 * phone, a checkbox that mirrors isSelected and an avatar loaded by Glide. The Context that Glide
 * needs comes from setContext, not from the constructor.
 */
package unnamed;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.ChooseFriendModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Friends to choose for a reminder: avatar, name, phone and whether the friend is ticked.
 */
public class FriendsAdapter extends BaseMultiItemQuickAdapter<ChooseFriendModel, BaseViewHolder> {
    private Context mContext;

    public FriendsAdapter(List<ChooseFriendModel> data) {
        super(data);
        // Only the ItemCell type has a layout registered.
        addItemType(ChooseFriendModel.ItemCell, R.layout.item_choose_friend);
    }

    /**
     * Must be called before the first row is bound, because convert passes mContext to Glide.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseFriendModel item) {
        holder.setText(R.id.choose_friend_name, DateUtils.formatFriendName(item.nickname, item.phone));
        holder.setText(R.id.choose_friend_phone, item.phone);
        CheckBox check = holder.getView(R.id.choose_friend_check);
        // Set from the model on every bind, so a recycled checkbox never keeps another friend's
        // tick. Nothing here writes back to isSelected.
        check.setChecked(item.isSelected);
        ImageView avatar = holder.getView(R.id.choose_friend_avatar);
        Glide.with(mContext).load(item.headicon)
                .placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar);
    }
}
