/*
 * A form label that binds an album of customer images and shows the album name as its value. A tap
 * goes to onClickAddImage: with no bound album it opens ImageMgrActivity to pick one, otherwise
 * mAlbumState decides between a remove-or-repick dialog and a refusal notice. The bound id and
 * name are kept in the label's own string store under BIND_ALBUM_ID and "albumName", while
 * mUnBindingAlubmId remembers the album that was bound before the user changed or removed it.
 * Callers should set mAlbumState before the first tap.
 */
package com.draberia.aep.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.altalix.imgmgr.activity.ImageMgrActivity;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.tools.ImageMgrTools;
import com.altalix.insforms.InsLabel;
import com.draberia.base.ICompForResult;

public class InsLabelImgMrg extends InsLabel {

    public static final String  BIND_ALBUM_ID            = "BindAlbumId";

    /**
     * 报价录入页面
     */
    public static int           ALBUM_STATE_QUOTE_INPUT  = 1;
    /**
     * 多产品报价详情
     */
    public static int           ALBUM_STATE_MODIFY_MULTI = 2;
    /**
     * 补充详细页面
     */
    public static int           ALBUM_STATE_ADD_DETAIL_INFO = 3;

    /**
     * 出单界面
     */
    public static int           ALBUM_STATE_QUOTE_INSURE = 4;

    /**
     * Compared against the ALBUM_STATE_* values in onClickAddImage; left at 0 it matches none of
     * them and takes the default branch.
     */
    int                         mAlbumState;
    String                      mAlbumId;
    String                      mMultiQuoteId;

    /**
     * Holds the first album id that was bound before a change, so a later step can unbind it; null
     * or empty means nothing is pending.
     */
    String                      mUnBindingAlubmId;

    private Context             mContext;

    public InsLabelImgMrg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public InsLabelImgMrg(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        this.setHint("请添加客户影像资料");
        // Only onClick(View) does work here; picker results come back through the ICompForResult
        // callback in jumpjumpImageIndex instead.
        this.setInsClickListener(new InsLabelListerner() {

            @Override
            public void onClick(View v) {
                onClickAddImage(InsLabelImgMrg.this);
            }

            @Override
            public void onClick(int result, Intent data) {
            }

            @Override
            public Intent getIntent() {
                return null;
            }
        });
    }

    @Override
    public void setValue(CharSequence value) {
        super.setValue(value);
    }

    public void onClickAddImage(InsLabel insLabel) {
        final String selcetAlbumdId = getSelectAlbumdId();
        // A null or empty stored id counts as unbound and skips straight to the picker.
        if (selcetAlbumdId != null && selcetAlbumdId.length() > 0) {
            if (this.mAlbumState == ALBUM_STATE_QUOTE_INPUT) {
                showUpdateImageTips(insLabel, selcetAlbumdId);
            } else if (this.mAlbumState == ALBUM_STATE_MODIFY_MULTI
                       || this.mAlbumState == ALBUM_STATE_ADD_DETAIL_INFO) {
                // 已绑定的相册在这些状态下不允许修改
                showCantChangeImageTips();
            } else {
                // Any state other than 2 or 3, including the unset default 0 and state 4, behaves
                // like quote input.
                showUpdateImageTips(insLabel, selcetAlbumdId);
            }
        } else {
            jumpjumpImageIndex(insLabel);
        }
    }

    public String getSelectAlbumdId() {
        return this.getString(BIND_ALBUM_ID);
    }

    public void jumpjumpImageIndex(final InsLabel insLabel) {
        if (null != insLabel) {
            Intent intent = new Intent(mContext, ImageMgrActivity.class);
            // Opens the image manager with "State" set to 2; the callback below reads "AlbumdId"
            // and "albumName" from its result.
            intent.putExtra("State", 2);
            insLabel.startForICompResult(intent, new ICompForResult() {

                @Override
                public void onResult(int result, Intent data) {
                    if (result == Activity.RESULT_OK) {
                        // Records the old id only when nothing is recorded yet, so repeated
                        // rebinds keep the earliest bound album rather than an intermediate one.
                        if (mUnBindingAlubmId == null || mUnBindingAlubmId.length() == 0) {
                            mUnBindingAlubmId = insLabel.getString(BIND_ALBUM_ID);
                        }

                        String lablelAlbumdId = data.getStringExtra("AlbumdId");
                        // Picking the originally bound album again cancels the pending unbind.
                        // Example: bound "A", pick "B" gives mUnBindingAlubmId "A"; picking "A"
                        // again sets it back to null.
                        if (mUnBindingAlubmId != null && lablelAlbumdId != null
                            && lablelAlbumdId.equals(mUnBindingAlubmId)) {
                            mUnBindingAlubmId = null;
                        }

                        String albumName = data.getStringExtra("albumName");
                        // The id and name are stored together and the name is shown, so later taps
                        // see the album as bound.
                        insLabel.putString(BIND_ALBUM_ID, lablelAlbumdId);
                        insLabel.putString("albumName", albumName);
                        insLabel.setValue(albumName);
                    }
                }
            });
        }
    }

    public void showUpdateImageTips(final InsLabel insLabel, final String albumdId) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this.mContext);
        dlg.setTitle("温馨提示");
        dlg.setMessage("您已经选择了影像，现在是想删除绑定的影像还是重新选择绑定的影像？");
        dlg.setPositiveButton("删除影像", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal follows the same rule as rebinding: the earliest bound id is remembered
                // before both keys and the displayed text are cleared.
                if (mUnBindingAlubmId == null || mUnBindingAlubmId.length() == 0) {
                    mUnBindingAlubmId = insLabel.getString(BIND_ALBUM_ID);
                }

                insLabel.remove(BIND_ALBUM_ID);
                insLabel.remove("albumName");
                insLabel.setValue("");
            }
        });
        // Re-choosing reuses the picker flow, so the unbind bookkeeping there applies as well.
        dlg.setNegativeButton("重新选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jumpjumpImageIndex(insLabel);
            }
        });
        dlg.show();
    }

    public void showCantChangeImageTips() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this.mContext);
        dlg.setTitle("温馨提示");
        dlg.setMessage("该相册已绑定，不能修改");
        // The single button only dismisses the dialog; the binding is left unchanged.
        dlg.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    public int getmAlbumState() {
        return mAlbumState;
    }

    public void setmAlbumState(int mAlbumState) {
        this.mAlbumState = mAlbumState;
    }

    public String getmAlbumId() {
        return mAlbumId;
    }

    public void setmAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public String getmUnBindingAlubmId() {
        return mUnBindingAlubmId;
    }

    public void setmUnBindingAlubmId(String mUnBindingAlubmId) {
        this.mUnBindingAlubmId = mUnBindingAlubmId;
    }

    public String getMultiQuoteId() {
        return mMultiQuoteId;
    }

    public void setMultiQuoteId(String mMultiQuoteId) {
        this.mMultiQuoteId = mMultiQuoteId;
    }

    public void initWithMultiId(String multiId) {
        // Only the displayed name is set; BIND_ALBUM_ID is not stored, so a later tap still treats
        // the label as unbound and opens the picker.
        AlbumVOModel albumModel = ImageMgrTools.getAlbumVOModelByMultiId(mContext, multiId);
        if (null != albumModel) {
            setValue(albumModel.getAlbumName());
        }
    }
}
