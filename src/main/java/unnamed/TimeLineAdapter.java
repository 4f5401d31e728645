/*
 * Shows location timeline entries as rows of time and address. The caller sets the number of rows;
 * the data list does not.
 */
package unnamed;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResLocationTimeLine;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A timeline of places: when and where, as many rows as setItemCount says.
 */
public class TimeLineAdapter extends BaseQuickAdapter<ResLocationTimeLine, BaseViewHolder> {
    private int itemCount;

    public TimeLineAdapter(List<ResLocationTimeLine> data) {
        super(R.layout.item_time_line, data);
    }

    public void setItemCount(int count) {
        this.itemCount = count;
    }

    /**
     * The row count is itemCount alone. It starts at 0, so no row appears until setItemCount is
     * called, whatever the data holds.
     */
    @Override
    protected int getDefItemCount() {
        return itemCount;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResLocationTimeLine item) {
        holder.setText(R.id.timeline_time, item.getTime());
        holder.setText(R.id.timeline_address, item.getAddress());
    }
}
