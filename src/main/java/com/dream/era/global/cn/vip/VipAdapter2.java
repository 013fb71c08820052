/*
 * Binds VipBean plans to selectable cards built from the item_vip2 layout, reusing VipAdapter's
 * click interface. onCreateViewHolder inflates a card and caches its views in the holder.
 * onBindViewHolder then sets text and colours from the bean at each position, checking it by
 * reference against selectedBean. Clicking a card sets selectedBean and notifies the listener. Any
 * other highlighted card keeps its look until the adapter binds it again, for instance through
 * refresh().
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

public class VipAdapter2 extends RecyclerView.Adapter<VipAdapter2.MyViewHolder> {

    /**
     * Each field here stays null until onCreateViewHolder assigns it from the inflated card.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cardLayout;
        public TextView nameText;
        public TextView priceText;
        public TextView priceUnitText;
        public TextView priceUnit2Text;
        public TextView priceMsgText;
        public TextView nameMsgText;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Every element is cast to VipBean on bind.
     */
    public List items;
    public Context context;
    public LayoutInflater inflater;
    public VipAdapter.OnVipItemClickListener listener;
    /**
     * Matched with ==, so only the exact object taken from items counts as selected. Null leaves
     * every card unselected.
     */
    public VipBean selectedBean;

    /**
     * items is kept as the caller's own list, so the caller can change it and then call refresh().
     */
    public VipAdapter2(Context context, List items, VipBean selectedBean, LayoutInflater inflater) {
        this.context = context;
        this.items = items;
        this.selectedBean = selectedBean;
        this.inflater = inflater;
    }

    /**
     * The listener is the interface declared in VipAdapter. Leaving it unset is allowed, because
     * the click handler checks for null.
     */
    public final void setOnVipItemClickListener(VipAdapter.OnVipItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every card, so the selection and a reloaded list show.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(final MyViewHolder viewHolder2, int position) {
        final VipBean vipBean2;

        // A null list, a position past the end or a null element leaves the holder unbound,
        // showing its previous content.
        if (this.items != null && this.items.size() > position) {
            vipBean2 = (VipBean) this.items.get(position);
            if (vipBean2 != null) {
                // Every colour is set in each branch, so reused holders switch cleanly between the
                // selected and plain looks.
                if (vipBean2 == this.selectedBean) {
                    viewHolder2.cardLayout.setSelected(true);
                    viewHolder2.nameText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                    viewHolder2.nameMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                    viewHolder2.priceUnitText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                    viewHolder2.priceUnit2Text.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                    viewHolder2.priceMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title_selected));
                    // The second nameMsgText colour overrides the one set a few lines above.
                    viewHolder2.nameMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_msg_selected));
                } else {
                    viewHolder2.cardLayout.setSelected(false);
                    viewHolder2.nameText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title));
                    viewHolder2.nameMsgText.setTextColor(this.context.getResources()
                            .getColor(R.color.colour_vip_title));
                    viewHolder2.priceUnitText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title));
                    viewHolder2.priceUnit2Text.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title));
                    viewHolder2.priceMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_title));
                    viewHolder2.nameMsgText.setTextColor(this.context.getResources().getColor(R.color.colour_vip_msg));
                }

                viewHolder2.nameText.setText(vipBean2.mTypeName);
                // No text is set on priceUnitText, so it shows only what the item_vip2 layout
                // gives it.
                viewHolder2.priceText.setText(FileUtils.formatPrice(vipBean2.mHighlightPrice));
                viewHolder2.priceUnit2Text.setText(vipBean2.mHighlightPriceUnit);
                // A value of 1 sets the paint flags to strike-through only. Any other value
                // removes that single bit and leaves the other flags in place.
                if (vipBean2.mIsDegradation == 1) {
                    viewHolder2.priceMsgText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    viewHolder2.priceMsgText.getPaint().setFlags(
                            viewHolder2.priceMsgText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                viewHolder2.priceMsgText.setText(vipBean2.mPriceMsg);
                viewHolder2.nameMsgText.setText(vipBean2.mNameMsg);
                // Attached again on every bind, so the click always refers to the bean currently
                // shown in this card.
                viewHolder2.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks only the clicked card. Clearing the old selection's look is left
                        // to the next rebind.
                        viewHolder2.cardLayout.setSelected(true);
                        VipAdapter2.this.selectedBean = vipBean2;
                        if (VipAdapter2.this.listener != null) {
                            VipAdapter2.this.listener.onVipItemClick(vipBean2);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so no layout params come from the RecyclerView here.
        final MyViewHolder viewHolder = new MyViewHolder(this.inflater.inflate(R.layout.item_vip2, null));
        viewHolder.cardLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.rl_card);
        viewHolder.nameText = (TextView) viewHolder.itemView.findViewById(R.id.tv_name);
        viewHolder.priceUnitText = (TextView) viewHolder.itemView.findViewById(R.id.tv_price_unit);
        viewHolder.priceText = (TextView) viewHolder.itemView.findViewById(R.id.tv_price);
        viewHolder.priceUnit2Text = (TextView) viewHolder.itemView.findViewById(R.id.tv_price_unit2);
        viewHolder.priceMsgText = (TextView) viewHolder.itemView.findViewById(R.id.tv_price_msg);
        viewHolder.nameMsgText = (TextView) viewHolder.itemView.findViewById(R.id.tv_name_msg);

        return viewHolder;
    }

}
