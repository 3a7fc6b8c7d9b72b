/*
 * Renders an enquiry row in its data-updating state. After the shared reset and insurer logo from
 * AbsEnquiryRow, it shows the initial layout, hides the quote panel, arrow and detail block,
 * writes a progress message in the progress colour, and leaves only the left button visible.
 */
package com.draberia.aep.zhanye.enquiry;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.aep.bean.VehicleEnquiry;
import com.draberia.aep.zhanye.R;

public class UpdatingRow extends AbsEnquiryRow {

	public UpdatingRow(Context context, View rowView, VehicleEnquiry enquiry) {
		super(context, rowView, enquiry);
	}
	
	void initViews(){
		// A row built without a view has nothing to bind, so setup stops before any findViewById
		// call.
		if (mView == null )
			return;
		// resetView and setInsComLogo run before the state-specific changes below, so the
		// visibility and text set afterwards are the ones that stay.
		resetView();
		setInsComLogo();
		
		//隐藏报价详情
		View view1 = mView.findViewById(R.id.init_layout);
		view1.setVisibility(View.VISIBLE);

		View view2 = mView.findViewById(R.id.liner_bjing);
		view2.setVisibility(View.GONE);

		View view3 = mView.findViewById(R.id.img_arrow);
		view3.setVisibility(View.GONE);

		View view4= mView.findViewById(R.id.linear_quote_detail_info);
		view4.setVisibility(View.GONE);
		
		TextView tv_progress = (TextView) mView.findViewById(R.id.tv_progress);
        
		tv_progress.setText("更新数据中......");
		tv_progress.setTextColor(mContext.getResources().getColor(R.color.color_progress));

		ImageView imageArrow = (ImageView) mView.findViewById(R.id.img_arrow);
		// Only the arrow's image source changes here; the view stays GONE from the step above.
		imageArrow.setImageResource(R.drawable.insured_click_before);

		Button btn_left = (Button) mView.findViewById(R.id.btn_left);
		btn_left.setVisibility(View.VISIBLE);
		
		Button btn_right = (Button) mView.findViewById(R.id.btn_right);
		// INVISIBLE hides the right button but keeps its space in the layout, unlike the GONE used
		// for the panels above.
		btn_right.setVisibility(View.INVISIBLE);
	}
}
