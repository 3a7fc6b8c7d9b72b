/*
 * Shows the images of one CosImageItem, passed serialized in the launching intent under
 * "CosImageItem", in a grid, and opens a tapped image's URL and name in ShowBigImgActivity. The
 * "type" extra chooses between COS_IMG and HISTORY, and only COS_IMG turns the inherited mRightBtn
 * into a menu button. Its popup either launches the quote-result screen with the item's business
 * number, plate and names, or removes each image URL from the inherited imageLoader's disk cache.
 * onCreate must find mGridView before init() runs, because init attaches the adapter to that view.
 */
package com.altalix.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.altalix.album.adapter.CosImageGridItemAdapter;
import com.altalix.imgmgr.request.CosImageItem;

import java.io.Serializable;
import java.util.List;

public class ShowCosImgsGridActivity extends BaseActivity {

    public static final int COS_IMG = 0;
    public static final int HISTORY = 1;

    GridView mGridView;

    List<CosImageItem.ImageItem> mImageItems;
    CosImageItem mCosImageItem;
    int mType = COS_IMG; // 默认查看Cos图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.show_grids);
        super.onCreate(savedInstanceState);

        // A missing extra leaves mType at COS_IMG, so the menu button is shown unless the caller
        // passes another value such as HISTORY.
        mType = getIntent().getIntExtra("type", COS_IMG);

        mGridView = (GridView)findViewById(R.id.grid_view);
        // item 响应单击链接
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because CosImageGridItemAdapter serves ImageItem objects, and
                // init sets that adapter only for a non-empty image list, so a grid without one
                // has nothing to tap.
                CosImageItem.ImageItem item = (CosImageItem.ImageItem)parent.getAdapter()
                        .getItem(position);
                String url = item.getURL();
                // A null or empty URL only shows a toast and opens no viewer.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(ShowCosImgsGridActivity.this, "此图片为空!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent intent = new Intent(ShowCosImgsGridActivity.this, ShowBigImgActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("name", item.getNAME());
                    startActivity(intent);
                }
            }
        });

        init();
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        // getMenuResorce returns R.menu.right_menu here, so the -1 check matters only for an
        // override that returns -1 to mean no menu.
        int menuId = getMenuResorce();
        if (menuId != -1) {
            inflater.inflate(menuId, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.id_multiquote) {
                        // mCosImageItem is non-null here because init wires this popup's button
                        // only after storing the item; supplier ids and status are passed empty.
                        viewQuoteResultActivity(mCosImageItem.getBIZNO(), mCosImageItem.getPLATENUM(), mCosImageItem.getCAROWNER(),
                                mCosImageItem.getRECOGNIZEE(), "", "");
                        Log.w("ShowCos", "@@##跳去多方报价详情");
                    } else if (item.getItemId() == R.id.id_clear) {
                        Log.w("ShowCos", "@@##清除缓存");
                        clearCache();
                    }
                    return false;
                }
            });
            popup.show();
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        boolean isSuccess = false;
        // mImageItems is null when the intent had no CosImageItem or the item had no image list,
        // and then there is nothing to remove.
        for (int i = 0; mImageItems != null && i < mImageItems.size(); i++) {
            String url = mImageItems.get(i).getURL();
            // Each image URL is removed from the disk cache one by one, and isSuccess only feeds
            // the log line.
            isSuccess = imageLoader.getDiskCache().remove(url);
            Log.w("ShowCosImg", "@@##clearCache:" + isSuccess);
        }
        // The confirmation toast is shown after the loop in every case, including an empty or null
        // image list.
        Toast.makeText(ShowCosImgsGridActivity.this, "已清除该报价缓存!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转多方报价结果页面
     *
     * @param multiQuoteId
     *            批量询报价Id; 或者BIZNO
     * @param plateNumber
     *            车牌号
     * @param personName
     *            车主
     * @param insuredPerson
     *            被保人
     * @param supplierIds
     *            供应商ID
     * @param status
     *            异议标识
     */
    private void viewQuoteResultActivity(String multiQuoteId, String plateNumber, String personName, String insuredPerson,
            String supplierIds, String status) {

        // The target activity is resolved by this action string alone, so any installed activity
        // declaring it can receive the quote details.
        Intent intent = new Intent("com.draberia.action.fhbx.QUOTE_PRELIMINARY");
        intent.putExtra("multiQuoteId", multiQuoteId);
        intent.putExtra("personName", personName);
        intent.putExtra("plateNumber", plateNumber);
        intent.putExtra("insuredPerson", insuredPerson);

        intent.putExtra("supplierIds", supplierIds);
        // 模板名称
        intent.putExtra("quotePreliminary", "Image");

        // 远程查看报价结果(Cos)
        intent.putExtra("romote", true);

        intent.putExtra("status", status);

        // Request code 1 identifies this launch if a result comes back.
        ShowCosImgsGridActivity.this.startActivityForResult(intent, 1);
    }

    public int getMenuResorce() {
        return R.menu.right_menu;
    }

    void init() {
        Intent intent = getIntent();
        // The instanceof test rejects both a missing extra and a Serializable of another type;
        // either way the grid gets no adapter and mRightBtn is left as it was.
        Serializable item = intent.getSerializableExtra("CosImageItem");
        if (item == null || !(item instanceof CosImageItem))
            return;

        mCosImageItem = (CosImageItem)item;
        mImageItems = mCosImageItem.getIMAGELIST();
        // 设置Adapter
        if (mImageItems != null && mImageItems.size() > 0) {
            CosImageGridItemAdapter adapter = new CosImageGridItemAdapter(
                    this,
                    imageLoader,
                    mImageItems);
            mGridView.setAdapter(adapter);
        }
        // 只有Cos图片显示右上角菜单
        if (mType == COS_IMG) {
            // 设置右上角
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setPadding(5, 5, 5, 5);
            mRightBtn.setText("__");
            // The placeholder text is drawn transparent, so only the background drawable is
            // visible on the button.
            mRightBtn.setTextColor(Color.TRANSPARENT);
            mRightBtn.setBackgroundResource(R.drawable.header_title_right);
            mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v);
                }
            });
        } else {
            mRightBtn.setVisibility(View.GONE);
            // Resource id 0 removes any background drawable from the hidden button.
            mRightBtn.setBackgroundResource(0);
        }
    }

}
