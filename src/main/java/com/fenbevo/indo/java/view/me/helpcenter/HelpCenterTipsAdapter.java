/*
 * Backs a list view with help tips: each row is an inflated item_help_tip layout whose title and
 * detail texts come from the tip's mTitle and mDetail. The adapter keeps the caller's list itself
 * rather than a copy, so the count and the items always reflect that list's current contents.
 */
package com.fenbevo.indo.java.view.me.helpcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.bean.LoanAppHelpCenterTipsBean;

import java.util.ArrayList;

/**
 * One row a tip: its title above its detail.
 */
public class HelpCenterTipsAdapter extends BaseAdapter {

    private final Context context;

    private final ArrayList<LoanAppHelpCenterTipsBean> tips;

    public HelpCenterTipsAdapter(Context context, ArrayList<LoanAppHelpCenterTipsBean> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public LoanAppHelpCenterTipsBean getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a row slot, not a particular tip.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views and only has both texts reset. A new row is inflated
        // without being attached, since the list attaches it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_help_tip, parent, false);
        ((TextView) view.findViewById(R.id.tip_title)).setText(getItem(position).mTitle);
        ((TextView) view.findViewById(R.id.tip_detail)).setText(getItem(position).mDetail);
        return view;
    }
}
