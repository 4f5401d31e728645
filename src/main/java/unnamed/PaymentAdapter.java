/*
 * Binds each ResPayment to a row in the layout the caller passes in: the name, the price formatted
 * through the row_price string, and a radio button checked when the product is recommended.
 */
package unnamed;

import android.content.Context;
import android.widget.RadioButton;

import com.brivono.aprotect.R;
import com.brivono.aprotect.model.response.ResPayment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Products of the unlock screen: name and price; the recommended product is the selected one.
 */
public class PaymentAdapter extends BaseQuickAdapter<ResPayment, BaseViewHolder> {
    private final Context mContext;

    public PaymentAdapter(Context context, int layoutResId, List<ResPayment> data) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ResPayment item) {
        holder.setText(R.id.payment_name, item.getName());
        holder.setText(R.id.payment_price, mContext.getString(R.string.row_price, item.getPrice()));
        RadioButton selected = holder.getView(R.id.payment_selected);
        // Set on every bind, so a recycled row shows the recommended state of its own product. The
        // button writes nothing back.
        selected.setChecked(item.getRecommend());
    }
}
