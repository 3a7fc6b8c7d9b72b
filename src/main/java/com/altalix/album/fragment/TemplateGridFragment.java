/*
 * Shows the personal and vehicle photo templates as two grids in a ViewFlipper, switched by a
 * radio group in which button2 selects the vehicle page. The host supplies data, item click
 * handler and type listener through initData. That call may come before or after onCreateView, so
 * both call bindData, which attaches only once grids and adapters both exist. notiDataChanged
 * redraws one grid after the host changes its list.
 */
package com.altalix.album.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.altalix.album.R;
import com.altalix.album.adapter.ShowGridImageAdapter;
import com.altalix.album.bean.AlbumTemplateModel.PhotoTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 照片模板表格：两页，个人证件（类型 0）与车辆照片（类型 1），由标题下的单选切换
 */
public class TemplateGridFragment extends Fragment {

    public interface TemplateListener {
        /**
         * 切换了照片类型：0 个人，1 车辆
         */
        void onSelectType(int type);
    }

    private GridView mPhotoGrid;
    private GridView mCarInfoGrid;
    private ViewFlipper mViewFlipper;

    private ShowGridImageAdapter mPhotoAdapter;
    private ShowGridImageAdapter mCarInfoAdapter;
    private OnItemClickListener mOnItemClickListener;
    private TemplateListener mTemplateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.two_grid_show, container, false);
        mPhotoGrid = (GridView) view.findViewById(R.id.gridView_photo);
        mCarInfoGrid = (GridView) view.findViewById(R.id.gridView_carinfo);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper_photo);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than button2 counts as type 0, and the type doubles as the
                // flipper's child index.
                int type = checkedId == R.id.button2 ? 1 : 0;
                mViewFlipper.setDisplayedChild(type);
                if (mTemplateListener != null) {
                    mTemplateListener.onSelectType(type);
                }
            }
        });
        bindData();
        return view;
    }

    /**
     * Data may arrive before or after the view is made; it is bound as soon as both exist.
     */
    public void initData(List<PhotoTemplate> photoModels, List<PhotoTemplate> carInfoModels,
            OnItemClickListener onItemClickListener, ImageLoader imageLoader, TemplateListener listener) {
        // Each call makes new adapters that replace any earlier ones. The bindData call below
        // attaches them at once if the view already exists.
        mPhotoAdapter = new ShowGridImageAdapter(getActivity(), imageLoader, photoModels);
        mCarInfoAdapter = new ShowGridImageAdapter(getActivity(), imageLoader, carInfoModels);
        mOnItemClickListener = onItemClickListener;
        mTemplateListener = listener;
        bindData();
    }

    private void bindData() {
        // A non-null mPhotoGrid shows that onCreateView ran, and a non-null mPhotoAdapter that
        // initData ran. Each method sets its pair of fields together, so checking one of each is
        // enough.
        if (mPhotoGrid != null && mPhotoAdapter != null) {
            mPhotoGrid.setAdapter(mPhotoAdapter);
            mCarInfoGrid.setAdapter(mCarInfoAdapter);
            // One listener serves both grids, so it must tell them apart by the AdapterView it
            // receives.
            mPhotoGrid.setOnItemClickListener(mOnItemClickListener);
            mCarInfoGrid.setOnItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * 重绘该类型的表格
     */
    public void notiDataChanged(int type) {
        // Any type other than 0 picks the vehicle adapter; before initData both are null and
        // nothing happens.
        ShowGridImageAdapter adapter = type == 0 ? mPhotoAdapter : mCarInfoAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
