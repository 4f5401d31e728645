/*
 * Binds each emergency contact to a row and routes its send and delete buttons to one
 * ContactActionListener.
 */
package unnamed;

import android.content.Context;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResContactPeople;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Emergency contacts: name and phone, with buttons to send them a message and to delete them.
 */
public class ContactsAdapter extends BaseQuickAdapter<ResContactPeople, BaseViewHolder> {
    private Context mContext;
    private ContactActionListener actionListener;

    public ContactsAdapter(List<ResContactPeople> data) {
        super(R.layout.item_contact, data);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Must be set before any row button is tapped; the click handlers read this field at tap time,
     * so a later call also applies to rows already shown.
     */
    public void setActionListener(ContactActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResContactPeople item) {
        holder.setText(R.id.contact_name, item.getName());
        holder.setText(R.id.contact_phone, item.getPhone());
        // The handlers are set again on every bind, so a recycled row reports its current contact
        // and not the one it showed before.
        holder.getView(R.id.contact_send).setOnClickListener(v -> actionListener.sendContactMessage(item));
        holder.getView(R.id.contact_delete).setOnClickListener(v -> actionListener.deleteContact(item));
    }
}
