package com.draberia.aep.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberia.aep.zhanye.BaseActivity;
import com.draberia.aep.zhanye.R;

/**
 * Title bar that layouts hold as fm_header_fragment: back button, title and the menu button of
 * the hosting activity.
 */
public class HeaderFragment extends Fragment {
    /**
     * These stay null until onCreateView runs. Calling setTitle or setHeaderInfo earlier throws
     * NullPointerException.
     */
    View mBackBtn;
    View mTopMenuBtn;
    TextView mTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself. Attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.header_fragment_ui, container, false);
        mBackBtn = view.findViewById(R.id.img_btn_header_back);
        mTopMenuBtn = view.findViewById(R.id.img_btn_header_topmenu);
        mTitleView = (TextView) view.findViewById(R.id.tv_header_title);
        return view;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Back leaves the activity as its own back key does; the menu button opens its popup menu.
     */
    public void setHeaderInfo(final BaseActivity activity) {
        // Calling this again replaces both listeners. Each listener keeps a reference to the given
        // activity.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        mTopMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPopup(v);
            }
        });
    }
}
