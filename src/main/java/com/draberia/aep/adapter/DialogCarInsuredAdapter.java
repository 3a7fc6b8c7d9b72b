/*
 * Supplies prebuilt tiles to a list widget: one ImageView per RegAbilities entry, showing the icon
 * that InsuranceLocalImageIcon resolves from the entry's shipper id, then two text tiles labelled
 * for another company and for not knowing. Every view is built once in the constructor and handed
 * back by getView, which ignores convertView. Positions 0 to size-1 map to the image tiles,
 * position size to the other-company tile and size+1 to the unknown tile, and getId maps an image
 * position back to its shipper id.
 */
package com.draberia.aep.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.aep.bean.InsuranceLocalImageIcon;
import com.draberia.aep.bean.RegisteredRobot;
import com.draberia.aep.zhanye.R;

import java.util.ArrayList;

/**
 * 被保险人的Adapter
 */
public class DialogCarInsuredAdapter extends BaseAdapter {
    private TextView tvOther;
    private TextView tvUnknow;
    private ImageView[] imageViews;
    private ArrayList<RegisteredRobot.RegAbilities> ablilities;

    public DialogCarInsuredAdapter(ArrayList<RegisteredRobot.RegAbilities> ablilities,
            Context context, int windowWidth, float density) {
        this.ablilities = ablilities;
        imageViews = new ImageView[ablilities.size()];

        // Each tile is the window width minus 10 density-scaled pixels wide and half that tall;
        // windowWidth 1080 at density 3 gives 1050 by 525.
        int width = (int) (windowWidth - 10 * density);
        // This single LayoutParams object is shared by all image and text tiles.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                width, width / 2);

        for (int i = 0; i < ablilities.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(5, 10, 5, 10);
            imageView
                    .setBackgroundResource(R.drawable.dialog_car_insured_gv_item0);
            imageView.setImageResource(InsuranceLocalImageIcon
                    .getInsureceIconResId(ablilities.get(i).getShipperId()));
            imageViews[i] = imageView;
        }

        tvOther = initTextView("其他公司", layoutParams, context);
        tvUnknow = initTextView("不知道", layoutParams, context);
    }

    /**
     * Text tiles take the same shared size as the image tiles and show centred, bold, white 16sp
     * text.
     */
    private TextView initTextView(String text,
            AbsListView.LayoutParams layoutParams, Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(10, 10, 10, 10);
        textView.setBackgroundResource(R.drawable.dialog_car_insured_gv_item);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(16);
        textView.setText(text);
        return textView;
    }

    @Override
    public int getCount() {
        return ablilities.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return ablilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == ablilities.size()) {
            return tvOther;
        } else if (position == ablilities.size() + 1) {
            return tvUnknow;
        } else {
            return imageViews[position];
        }
    }

    /**
     * Only image positions, below the abilities count, have a list entry to read; the two text
     * tiles have none.
     */
    public String getId(int position) {
        return ablilities.get(position).getShipperId();
    }

}
