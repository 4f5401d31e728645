/*
 * Binds each followed person to a row of the header list. The name falls back to the phone number,
 * Glide loads the avatar, and the entry with cid "-2" is hidden but still takes up its slot.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResMyCarePeople;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The map's header list of people: avatar and name. The placeholder entry (cid "-2") keeps its
 * place but shows nothing.
 */
public class FriendListAdapter extends BaseQuickAdapter<ResMyCarePeople, BaseViewHolder> {
    private final Context mContext;

    public FriendListAdapter(Context context, List<ResMyCarePeople> data) {
        super(R.layout.item_friend_list, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResMyCarePeople item) {
        // Visibility is set on every bind because holders are recycled. INVISIBLE rather than GONE
        // keeps the row's space in the list.
        holder.itemView.setVisibility("-2".equals(item.getCid()) ? View.INVISIBLE : View.VISIBLE);
        holder.setText(R.id.friend_name, DateUtils.formatFriendName(item.getNickname(), item.getPhone()));
        ImageView avatar = holder.getView(R.id.friend_avatar);
        // The default head shows while the avatar loads and when the load fails.
        Glide.with(mContext).load(item.getHeadicon())
                .placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar);
    }
}
