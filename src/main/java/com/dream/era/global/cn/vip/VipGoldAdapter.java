/*
 * Binds VipBean plans to cards from the item_vip_gold layout, with a single combined price line
 * and a hidden discount label. There is no constructor or setter, so callers assign items, context
 * and inflater directly before the RecyclerView asks for counts or holders. Binding highlights the
 * card whose bean is the same object as selectedBean. A click stores that bean and hands it to
 * VipAdapter's listener interface.
 */
package com.dream.era.global.cn.vip;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.utils.FileUtils;
import com.garlerix.sound.record.R;

import java.util.List;

public class VipGoldAdapter extends RecyclerView.Adapter<VipGoldAdapter.MyViewHolder> {

    /**
     * Assigned directly by callers. listener may stay null, and then clicks only update
     * selectedBean.
     */
    public List items;
    public Context context;
    public LayoutInflater inflater;
    public VipAdapter.OnVipItemClickListener listener;
    public VipBean selectedBean;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(final MyViewHolder viewHolder2, int position) {
        final VipBean vipBean;

        if (this.items != null && this.items.size() > position) {
            vipBean = (VipBean) this.items.get(position);
            if (vipBean != null) {
                // Identity check: only the exact object stored in selectedBean is highlighted.
                // Both branches set the same two colours, so recycled holders switch cleanly
                // between looks.
                if (vipBean == this.selectedBean) {
                    viewHolder2.cardLayout.setSelected(true);
                    viewHolder2.nameText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                    viewHolder2.priceMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                } else {
                    viewHolder2.cardLayout.setSelected(false);
                    viewHolder2.nameText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title));
                    viewHolder2.priceMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title));
                }

                viewHolder2.nameText.setText(vipBean.mTypeName);
                // The formatted price and the unit are joined with no separator. For example, a
                // formatted "30" and unit "/year" give "30/year". Java string concatenation turns
                // a null unit into the text "null".
                String price = FileUtils.formatPrice(vipBean.mHighlightPrice) + vipBean.mHighlightPriceUnit;
                viewHolder2.priceText.setText(price);
                // Strike-through only when the value is exactly 1. Other paint flags are kept.
                if (vipBean.mIsDegradation == 1) {
                    viewHolder2.priceMsgText.setPaintFlags(viewHolder2.priceMsgText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    viewHolder2.priceMsgText.setPaintFlags(viewHolder2.priceMsgText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                viewHolder2.priceMsgText.setText(vipBean.mPriceMsg);
                // Hidden on every bind, so the discount label never shows.
                viewHolder2.discountText.setVisibility(View.GONE);

                viewHolder2.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the clicked card is marked. The earlier selection keeps its look
                        // until it is bound again.
                        viewHolder2.cardLayout.setSelected(true);

                        VipGoldAdapter.this.selectedBean = vipBean;
                        if (VipGoldAdapter.this.listener != null) {
                            VipGoldAdapter.this.listener.onVipItemClick(vipBean);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is inflated without a parent. Its views are looked up here once per
        // holder.
        final MyViewHolder viewHolder = new MyViewHolder(this.inflater.inflate(R.layout.item_vip_gold, null));
        viewHolder.cardLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.rl_card);
        viewHolder.nameText = (TextView) viewHolder.itemView.findViewById(R.id.tv_name);
        viewHolder.discountText = (TextView) viewHolder.itemView.findViewById(R.id.tv_discount);
        viewHolder.priceText = (TextView) viewHolder.itemView.findViewById(R.id.tv_price);
        viewHolder.priceMsgText = (TextView) viewHolder.itemView.findViewById(R.id.tv_price_msg);

        return viewHolder;
    }

    /**
     * Holds the cached card views. They are null until onCreateViewHolder assigns them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cardLayout;
        public TextView nameText;
        public TextView discountText;
        public TextView priceMsgText;
        public TextView priceText;

        public MyViewHolder(View view) {
            super(view);
        }
    }

}
