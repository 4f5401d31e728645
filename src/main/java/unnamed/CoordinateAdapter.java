/*
 * Binds location reminders to rows and sends taps to two listeners: a row tap goes to one, and the
 * edit and delete buttons go to the other.
 */
package unnamed;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResRemindCoordinate;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Location reminders: title and place. Tapping a row or its edit button edits the reminder; the
 * delete button deletes it.
 */
public class CoordinateAdapter extends BaseQuickAdapter<ResRemindCoordinate, BaseViewHolder> {
    /**
     * Of this listener only onEdit is called, from a row tap; both listeners may be the same
     * object.
     */
    private CoordinateActionListener itemClickListener;
    private CoordinateActionListener actionListener;

    public CoordinateAdapter(List<ResRemindCoordinate> data) {
        super(R.layout.item_remind_coordinate, data);
    }

    public void setOnItemClickListener(CoordinateActionListener listener) {
        this.itemClickListener = listener;
    }

    public void setActionListener(CoordinateActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResRemindCoordinate item) {
        holder.setText(R.id.coordinate_title, item.getTitle());
        holder.setText(R.id.coordinate_address, item.getAddress());
        // Bound again on each bind so a recycled row acts on its current reminder; both listeners
        // must be set before any tap.
        holder.itemView.setOnClickListener(v -> itemClickListener.onEdit(item));
        holder.getView(R.id.coordinate_edit).setOnClickListener(v -> actionListener.onEdit(item));
        holder.getView(R.id.coordinate_delete).setOnClickListener(v -> actionListener.onDelete(item));
    }
}
