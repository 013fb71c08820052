/*
 * RecyclerView adapter for member recharge rows. The owning activity sets list and inflater before
 * attaching the adapter, and getItemCount reads list.size() directly. onCreateViewHolder inflates
 * item_vip_recharge and caches its four TextViews in the holder. onBindViewHolder casts the item
 * at the position to VipRechargeBean and fills the title, the price and two formatted timestamps.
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

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.MyViewHolder> {
    /**
     * Set by the activity to its own dataList object; every element is cast to VipRechargeBean
     * when bound.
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
                if (!TextUtils.isEmpty(vipRechargeBean.mMemberTypeName)) {
                    myViewHolder.tvTitle.setText(vipRechargeBean.mMemberTypeName);
                } else {
                    myViewHolder.tvTitle.setText("");
                }
                // The member price goes through FileUtils.formatPrice before display.
                myViewHolder.tvPrice.setText(FileUtils.formatPrice(vipRechargeBean.mMemberPrice));
                // Both the expiration and the pay timestamps are formatted by DateUtils with the
                // pattern yyyy-MM-dd HH:mm:ss.
                myViewHolder.tvExpiredDate.setText(DateUtils.formatDate(vipRechargeBean.mExpirationTimeStamp, "yyyy-MM-dd HH:mm:ss"));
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
