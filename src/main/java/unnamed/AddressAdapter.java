package unnamed;

import android.content.Context;
import android.widget.RadioButton;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.ChooseAddressModel;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Places near the map centre: name and address. The tapped row is marked; until a row is tapped
 * (selected position -1) the places that match the one passed in are marked.
 */
public class AddressAdapter extends BaseMultiItemQuickAdapter<ChooseAddressModel, BaseViewHolder> {
    private Context mContext;
    private int selectedPosition = -1;

    public AddressAdapter(List<ChooseAddressModel> data) {
        super(data);
        addItemType(ChooseAddressModel.ItemCell, R.layout.item_choose_address);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChooseAddressModel item) {
        holder.setText(R.id.address_title, item.title);
        holder.setText(R.id.address_subtitle, item.subtitle);
        RadioButton selected = holder.getView(R.id.address_selected);
        selected.setChecked(selectedPosition == -1 ? item.isSelected : getItemPosition(item) == selectedPosition);
    }
}
