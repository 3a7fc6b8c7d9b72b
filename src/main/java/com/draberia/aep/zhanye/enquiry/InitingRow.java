/*
 * Draws the placeholder row for an enquiry that is still initializing: a generic logo and the init
 * layout, with the price line, arrow and quote detail section hidden.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

/**
 * <pre>
 * 询价单初始化的布局
 * 
 * src/main/java/com/draberia/aep/zhanye/enquiry/InitingRow.java
 * 
 *      |--AbsEnquiryRow        询价单列表item的抽象类
 *          |--InitingRow       询价单初始化的Item
 * 
 * </pre>
 * 
 */
public class InitingRow extends AbsEnquiryRow {

    public InitingRow(Context context, View view, VehicleEnquiry tVehicle) {
        super(context, view, tVehicle);
    }

    @Override
    void initViews() {
        // Unlike FinishedRow and InitErrorRow, it calls neither resetView nor setInsComLogo and
        // has no null check. So mView must be non-null, and only the views named here are changed.
        ImageView image_logo;
        View imgArrowView;
        View linerBeijingView;
        image_logo = (ImageView) mView.findViewById(R.id.image_logo);
        image_logo.setImageResource(R.drawable.logo_com);
        View startLayout = mView.findViewById(R.id.init_layout);
        startLayout.setVisibility(View.VISIBLE);

        linerBeijingView = mView.findViewById(R.id.liner_bjing);
        linerBeijingView.setVisibility(View.GONE);
        imgArrowView = mView.findViewById(R.id.img_arrow);
        imgArrowView.setVisibility(View.GONE);
        View bottomLayout = mView.findViewById(R.id.linear_quote_detail_info);
        bottomLayout.setVisibility(View.GONE);
    }
}
