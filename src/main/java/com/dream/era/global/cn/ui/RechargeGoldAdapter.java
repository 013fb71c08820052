/*
 * RecyclerView adapter for gold recharge rows, with the same holder and item_vip_recharge layout
 * as the member adapter. The owning activity assigns list and inflater before attaching it, and
 * getItemCount reads list.size() directly. Binding casts each item to VipRechargeBean and fills
 * the title and price from the recharge fields. The second column shows the effective-cycle text
 * as stored, and only the pay time is formatted as a date.
 */
package com.dream.era.global.cn.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.FileUtils;
import com.dream.era.global.cn.vip.VipRechargeBean;
import com.garlerix.sound.record.R;

import java.util.List;

public class RechargeGoldAdapter extends RecyclerView.Adapter<RechargeGoldAdapter.MyViewHolder> {
    /**
     * Set by the activity to its own dataList object; elements are cast to VipRechargeBean when
     * bound.
     */
    public List list;
    public LayoutInflater inflater;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvPrice;
        public TextView tvExpiredDate;
        public TextView tvPayTime;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    public interface OnVipItemClickListener {
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.item_vip_recharge, null);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        myViewHolder.tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        myViewHolder.tvPrice = (TextView) inflate.findViewById(R.id.tv_price);
        myViewHolder.tvExpiredDate = (TextView) inflate.findViewById(R.id.tv_expired_date);
        myViewHolder.tvPayTime = (TextView) inflate.findViewById(R.id.tv_pay_time);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {
        if (this.list != null || this.list.size() > i) {
            // An element of any other type would throw ClassCastException here.
            final VipRechargeBean vipRechargeBean = (VipRechargeBean) this.list.get(i);
            if (vipRechargeBean != null) {
                // If the name is empty, tvTitle is cleared, so a recycled row does not keep the
                // earlier item's title.
                if (!TextUtils.isEmpty(vipRechargeBean.mRechargeTypeName)) {
                    myViewHolder.tvTitle.setText(vipRechargeBean.mRechargeTypeName);
                } else {
                    myViewHolder.tvTitle.setText("");
                }
                // The recharge price goes through FileUtils.formatPrice before display.
                myViewHolder.tvPrice.setText(FileUtils.formatPrice(vipRechargeBean.mRechargePrice));
                // The effective-cycle string is shown as received, with no date formatting, even
                // though the view is the expiration-date field.
                myViewHolder.tvExpiredDate.setText(vipRechargeBean.mEffectiveCycle);
                // The pay timestamp is formatted by DateUtils with the pattern yyyy-MM-dd
                // HH:mm:ss.
                myViewHolder.tvPayTime.setText(DateUtils.formatDate(vipRechargeBean.mPayTimeStamp, "yyyy-MM-dd HH:mm:ss"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Throws if list was never assigned, so the activity sets it before calling setAdapter.
        return this.list.size();
    }
}
