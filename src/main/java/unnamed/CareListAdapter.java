package unnamed;

import android.widget.ImageView;
import android.widget.Switch;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResCareList;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The people the user cares for, each with whether the user hides its position from them. The
 * hide switch and the delete button are reported to their listeners; the content view
 * (R.id.content) is left to the screen as a child click.
 */
public class CareListAdapter extends BaseQuickAdapter<ResCareList, BaseViewHolder> {
    private CareListListener hideListener;
    private CareListListener deleteListener;

    public CareListAdapter(List<ResCareList> data) {
        super(R.layout.item_care_list, data);
    }

    public void setOnHideClickListener(CareListListener listener) {
        this.hideListener = listener;
    }

    public void setOnDeleteClickListener(CareListListener listener) {
        this.deleteListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResCareList item) {
        holder.setText(R.id.care_list_name, DateUtils.formatFriendName(item.getNickname(), item.getPhone()));
        ImageView avatar = holder.getView(R.id.care_list_avatar);
        Glide.with(getContext()).load(item.getHeadicon())
                .placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar);
        Switch hide = holder.getView(R.id.care_list_hide);
        hide.setChecked(item.getHide() == 1);
        hide.setOnClickListener(v -> {
            // The switch keeps showing the stored flag; the screen reloads the list once the
            // server has changed it.
            hide.setChecked(item.getHide() == 1);
            hideListener.onHideClick(item);
        });
        holder.getView(R.id.care_list_delete).setOnClickListener(v -> deleteListener.onDeleteClick(item));
    }
}
