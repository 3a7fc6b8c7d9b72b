/*
 * Lets the user fill a document-image album, with one row per photo slot, and then create it, save
 * it, pick it or use it to start an insurance quote. onCreate chooses between a template album and
 * a stored album, and for a stored album it queries the server later so that confirmed uploads can
 * be marked. Taps on a row open TakepictureActivity, and the result comes back through
 * onActivityResult. The path and row view are kept in fields between the two calls. Edits stay in
 * the in-memory AlbumInfoModel until save serialises it into the database row and queues a sync
 * task. The "more" menu and the create-policy button ask the server for business numbers bound to
 * the album and then open policy, quote or quote-input screens.
 */
package com.altalix.imgmgr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altalix.imgmgr.R;
import com.altalix.imgmgr.adapter.ShowCarownerAdapter;
import com.altalix.imgmgr.db.AlbumDBAdapter;
import com.altalix.imgmgr.model.AlbumInfoModel;
import com.altalix.imgmgr.model.AlbumVOModel;
import com.altalix.imgmgr.model.PhotoModel;
import com.altalix.imgmgr.model.ShowCarOwner;
import com.altalix.imgmgr.request.ImageRequest;
import com.altalix.imgmgr.sync.ProgressReciver;
import com.altalix.imgmgr.sync.SyncImgTools;
import com.altalix.imgmgr.sync.SyncPhotoInfoService;
import com.altalix.imgmgr.util.AlbumTemplate;
import com.altalix.imgmgr.util.ImageManager2;
import com.altalix.imgmgr.util.ImgIOHelper;
import com.altalix.request.ZZBJSONMessageHandler;
import com.altalix.utils.DateTools;
import com.altalix.utils.DensityUtil;
import com.altalix.zzb.ZZBBaseActivity;
import com.altalix.zzb.ZZBConfig;
import com.draberia.async.AsyncAbsHttpResponseHandler;
import com.draberia.async.RequestParams;
import com.draberia.base.ParamLine;
import com.draberia.base.RequestParamBuilder;
import com.draberia.implRespHandler.StringMessageHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relies on helpers inherited from ZZBBaseActivity, such as showToast, showDialog, the waiting
 * dialog, getAsyncHttpClient and getServerURL. Every network callback updates the views directly.
 */
public class DocImageActivity extends ZZBBaseActivity {

    /**
     * Values read from the EXTRA_ACTION_NAME extra. Each one picks the right-button label and
     * handler in initViews, and whether the album header is shown. A missing extra means
     * ACTION_STATE_CREATE.
     */
    public final static int ACTION_STATE_CREATE = 0;
    public final static int ACTION_STATE_VIEW    = 1;
    public final static int ACTION_STATE_SELECT = 2;
    public static final int ACTION_STATE_CREATE_AND_SELECT = 4;
    /**
     * Intent keys. The two album keys are also used for the result returned after
     * create-and-select, and for the extras passed to the quote-input screen.
     */
    public final static String EXTRA_ACTION_NAME = "State";
    public final static String EXTRA_ALBUMD_ID    = "AlbumdId";
    public final static String EXTRA_ALBUM_NAME   = "albumName";

    /**
     * Name typed in the name dialog. It pre-fills that dialog the next time it opens.
     */
    private String                mAlbumdName;
    private String                mAlbumdId; 
    /**
     * Photo-slot structure that the rows are built from. It is edited in place by capture and
     * delete, and is serialised to JSON on save and when the gallery opens.
     */
    private AlbumInfoModel        mAlbumInfoModel;
    
    /**
     * Database row of a stored album. It stays null when the activity starts without an album id
     * or the lookup fails, and the save, rename and create-policy paths check for that.
     */
    private AlbumVOModel          mAlbumVOModel;

    /**
     * Path and row view of the photo being taken or previewed. They are set just before
     * TakepictureActivity starts, read in onActivityResult, and then cleared.
     */
    private String                mCurrentCapturePhotoPath;
    private View                  mCurrentCaptureRowView;
    /**
     * Set by any capture result or delete. Save queues a sync task only when it is true.
     */
    private boolean               mIsAlbumChanged;

    private int                   mCurrentState;
    /**
     * Last row that was tapped or long-pressed. deletePhoto resets the thumbnail of this row, so
     * it has to point at the row that opened the delete menu.
     */
    private View                  mCurrentPressed;
    private Button btn_create_insure;// 生成保单
    private ShowCarownerAdapter   carOwnerAdapter;
    CheckBox                      checkBoxFlag;
    ViewGroup                     parent;
    private ShowCarOwner          selectCarOwner;

    /**
     * Preview and capture both start with REQUEST_CODE_NEW_CAPTUTE, so onActivityResult handles
     * both results in one branch.
     */
    public static final int REQUEST_CODE_NEW_CAPTUTE = 1;
    public static final int REQUEST_CODE_VIEW_CAPTUTE = 2;
    AlbumDBAdapter          mAlbumDBAdapter;

    /**
     * Used for both create states. The name dialog it opens starts the server request that creates
     * the album.
     */
    private View.OnClickListener   onCreateClickListner          = new View.OnClickListener() {

                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         showInputAlbumNameDlg(false);
                                                                     }
                                                                 };

    ProgressReciver         mProgressReciver;

    Handler                 mhanHandler                           = new Handler();

    /**
     * Writes the current photo slots back into the row and stores them. A null row, an exception
     * or a failed update all end with the failure toast, and only a successful update closes the
     * activity.
     */
    private View.OnClickListener    onSaveClickListner            = new View.OnClickListener() {

                                                                      @Override
                                                                      public void onClick(View v) {
                                                                          if (mAlbumVOModel != null) {
                                                                              try {
                                                                                  String jsonObj = JSONObject
                                                                                          .toJSONString(mAlbumInfoModel);
                                                                                  mAlbumVOModel.setValue(jsonObj);
                                                                                  // Runs before updateAlbumItem on purpose.
                                                                                  // checkAlbumChange reads the stored row as the
                                                                                  // "original" to compare against, so the database
                                                                                  // must not hold the new JSON yet.
                                                                                  checkAlbumChange(mAlbumVOModel);

                                                                                  AlbumDBAdapter db = getDBAdapter();
                                                                                  boolean ret = db
                                                                                          .updateAlbumItem(mAlbumVOModel);
                                                                                  if (ret) {
                                                                                      showToast("保存成功了");
                                                                                      finish();
                                                                                  }
                                                                                  else {
                                                                                      showToast("保存失败了");
                                                                                  }
                                                                                  // Returning here keeps the failed-update path from
                                                                                  // showing the failure toast a second time at the
                                                                                  // end.
                                                                                  return;
                                                                              }
                                                                              catch (Exception e) {
                                                                                  e.printStackTrace();
                                                                              }
                                                                          }
                                                                          showToast("保存失败了");
                                                                      }
                                                                  };

    /**
     * Select mode only returns RESULT_OK. The caller already knows which album id it passed in.
     */
    private View.OnClickListener    onSelectClickListner          = new View.OnClickListener() {

                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         setResult(RESULT_OK);
                                                                         finish();
                                                                     }
                                                                 };
                                                                 
    /**
     * Attached to the thumbnail view inside each row. The tag under R.id.img_thumbnail holds the
     * slot's display name, and the gallery gets that name together with the whole album as JSON,
     * or an empty string when there is no model.
     */
    private View.OnClickListener onImageViewItemClickListner  = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DocImageActivity.this, GalleryAlbumActivity.class);
            String displayName=null;
            if (v.getTag(R.id.img_thumbnail) !=null) {
                displayName=v.getTag(R.id.img_thumbnail).toString();
            } 
            String jsonStr="";
            if (mAlbumInfoModel !=null) {
                jsonStr=JSONObject.toJSONString(mAlbumInfoModel);
            }
            intent.putExtra("displayName", displayName);
            intent.putExtra("albumInfo", jsonStr);
            startActivity(intent);
        }
    };

    /**
     * Remembers the row, then offers deletion only for slots that already have an image path. In
     * select mode it only shows a toast and returns true, which marks the long press as consumed.
     */
    private View.OnLongClickListener     onLongPressItemListner        = new View.OnLongClickListener() {

                                                                       @Override
                                                                       public boolean onLongClick(View v) {
                                                                           mCurrentPressed = v;
                                                                           if (mCurrentState == ACTION_STATE_SELECT) {
                                                                               showToast("当前状态无法修改影像");
                                                                               return true;
                                                                           }

                                                                           if (v.getTag() != null) {
                                                                               final PhotoModel photoModel = (PhotoModel) v
                                                                                       .getTag();
                                                                               if (photoModel.getImageUrl() != null
                                                                                       && photoModel.getImageUrl().length() > 0) {
                                                                                   showDeleteMenu(photoModel);
                                                                               }
                                                                           }
                                                                           return false;
                                                                       }

                                                                   };

    /**
     * Row tag is the PhotoModel. A slot with an image path opens the preview with that path. An
     * empty or null path starts a new capture, which writes into the storage path.
     */
    private View.OnClickListener    onRowItemClickListner         = new View.OnClickListener() {

                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      mCurrentPressed = v;
                                                                      if (mCurrentState == ACTION_STATE_SELECT) {
                                                                          showToast("当前状态无法修改影像");
                                                                          return;
                                                                      }
                                                                      if (v.getTag() != null) {
                                                                          PhotoModel photoModel = (PhotoModel) v.getTag();
                                                                          if (photoModel.getImageUrl() != null
                                                                                  && photoModel.getImageUrl().length() > 0) {
                                                                              doBeginPreview(v, photoModel.getImageUrl(),
                                                                                      photoModel.getDisplayName());
                                                                          }
                                                                          else {
                                                                              doBeginCapture(v, REQUEST_CODE_NEW_CAPTUTE,
                                                                                      photoModel.getDisplayName());
                                                                          }
                                                                      }
                                                                  }
                                                              };


                                                                 

    /**
     * Keeps the screen on while the album is open. With no album id the template is used and
     * nothing is loaded or queried. With an id the row is read from the database, and the server
     * check runs 200 ms later on the main thread.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_doc_image);
        mAlbumdId = getIntent().getStringExtra(EXTRA_ALBUMD_ID);
        mCurrentState = getIntent().getIntExtra(EXTRA_ACTION_NAME, ACTION_STATE_CREATE);

        if (mAlbumdId == null || mAlbumdId.length()==0) {
            mAlbumInfoModel = AlbumTemplate.getDefaultAlbumTemplte(this);
        }
        else {
            mAlbumVOModel = getAlbumVOModelFromDB(mAlbumdId);
            if (mAlbumVOModel != null) {
                mAlbumInfoModel = mAlbumVOModel.getmAlbumInfoModel();
            }
            // Falls back to the template when the row is missing or holds no parsable model. In
            // that case mAlbumVOModel may still be null.
            if (mAlbumInfoModel == null) {
                mAlbumInfoModel = AlbumTemplate.getDefaultAlbumTemplte(this);
            }
            setTitle("单证影像");
            new Handler().postDelayed(queryAlbumRunnable, 200);
        }
        // Reset after loading, so only later captures or deletes count as changes.
        mIsAlbumChanged = false;
        initViews(mCurrentState);
    }

    /**
     * Closes the lazily opened database adapter, if there is one. Any failure to close is printed
     * and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAlbumDBAdapter != null) {
            try {
                mAlbumDBAdapter.close();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mProgressReciver is created at the end of initViews, which onCreate calls, so it exists
     * before this registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draberia.action.UpdateProgress");
        this.registerReceiver(mProgressReciver, filter);
    }
    /**
     * Set only after a rename succeeds. onStop then broadcasts "update_action".
     */
    private boolean isModifyName = false;// 单证影像名称是否修改
    /**
     * Unregisters the receiver registered in onStart. If unregistering throws, the catch also
     * skips the rename broadcast.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            this.unregisterReceiver(mProgressReciver);
            if (isModifyName) {
                Intent intent = new Intent("update_action");
                sendBroadcast(intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the menu dialog, the button handlers and the photo rows. It sets the right button and
     * header according to the state, fills the header for a stored album, and finally creates the
     * progress receiver used in onStart.
     */
    private void initViews(int currentState) {
        String[] image_seprates = new String[] { "关联的保单", "关联的报价","重命名" };

        // Menu positions map to actions. Item 0 searches bound policies ("enquiry"), item 1
        // searches bound quotes ("multiInfo"), and item 2 renames the album.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this)
        .setItems(image_seprates, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   switch (which) {
                       case 0:
                           searchBizIds("enquiry");
                           break;
                       case 1:
                           searchBizIds("multiInfo");
                           break;
                       case 2:
                           showInputAlbumNameDlg(true);
                           break;
                       default:
                           break;
                   }
                   }
           });
        // 更多
 
 
        Button btn_more = (Button)this.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
  
        // 生成保单
        btn_create_insure = (Button)this.findViewById(R.id.btn_create_insure);
        // A bound album first fetches its business numbers and lets the user pick a quote to copy.
        // An unbound album opens quote input without a quote id.
        btn_create_insure.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                 // mAlbumVOModel is null when the album id was empty, so the button then only
                 // shows a toast.
                 if (mAlbumVOModel == null) {
                     showToast("相册尚未保存");
                 }else if (mAlbumVOModel.isBound()) {// 有绑定保单状态
                     searchBizIds("createNewInsure");
                 }else{
                     onCopyMultiInsure(null);
                 }
                
            }
        });
        
        // Rows are built once here. Later changes update single rows through setPhotoModelRow or
        // refreshImageState.
        if (mAlbumInfoModel != null) {
            ViewGroup vg = (ViewGroup) findViewById(R.id.ll_imag_list);
            createPhotoInfoList(vg, mAlbumInfoModel);
        }

        Button btn_left = (Button) findViewById(R.id.btn_left_button);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button btn_right = (Button) findViewById(R.id.btn_right_button);

        View topAlbumInfo = this.findViewById(R.id.ll_owner_info);
        // Both create states hide the header because no stored album exists yet. The view state
        // saves, and the select state only confirms.
        if (currentState == ACTION_STATE_CREATE) {
            topAlbumInfo.setVisibility(View.GONE);
            btn_right.setText("创建");
            btn_right.setOnClickListener(onCreateClickListner);
        }
        else if (ACTION_STATE_VIEW == currentState) {
            topAlbumInfo.setVisibility(View.VISIBLE);
            btn_right.setText("保存");
            btn_right.setOnClickListener(onSaveClickListner);
        }
        else if (ACTION_STATE_SELECT == currentState) {
            topAlbumInfo.setVisibility(View.VISIBLE);
            btn_right.setText("选定");
            btn_right.setOnClickListener(onSelectClickListner);
        }else if (ACTION_STATE_CREATE_AND_SELECT == currentState) {
            topAlbumInfo.setVisibility(View.GONE);
            btn_right.setText("创建并选定");
            btn_right.setOnClickListener(onCreateClickListner);
        }

        // The header is filled only for a stored album whose header is visible. The relation mark
        // is shown when the album is bound and hidden otherwise, and INVISIBLE keeps its space in
        // the layout.
        if (mAlbumVOModel != null && topAlbumInfo.getVisibility() == View.VISIBLE) {
            TextView tv_album_name = (TextView) topAlbumInfo.findViewById(R.id.tv_album_name);
            tv_album_name.setText(mAlbumVOModel.getAlbumName());

            TextView tv_create_date = (TextView) topAlbumInfo.findViewById(R.id.tv_create_date);
            tv_create_date.setText("创建时间：" + mAlbumVOModel.getCreateDate());

            /**
             * 是否绑定 标记
             */
            ImageView iv_mark_relation = (ImageView) this.findViewById(R.id.iv_mark_relation);
            if(mAlbumVOModel.isBound()){
                iv_mark_relation.setVisibility(View.VISIBLE);
            }else{
                iv_mark_relation.setVisibility(View.INVISIBLE);
            }
        }

        // doReceiver Upload Progress;
        mProgressReciver = new ProgressReciver(this);
    }

    /**
     * Opens the adapter on first use and reuses it until onDestroy closes it.
     */
    private AlbumDBAdapter getDBAdapter() {
        if (mAlbumDBAdapter == null) {
            mAlbumDBAdapter = AlbumDBAdapter.getDBAdapterInstance(this);
        }
        return mAlbumDBAdapter;
    }

    /**
     * Returns null both when no row matches and when the lookup throws.
     */
    private AlbumVOModel getAlbumVOModelFromDB(String albumId) {
        try {
            AlbumDBAdapter db = getDBAdapter();
            return db.getAlbumAlbumVOModel(albumId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * isRename chooses between creating a new album on the server and renaming the stored row. A
     * blank or whitespace-only entry shows a toast and changes nothing.
     */
    private void showInputAlbumNameDlg(final boolean isRename) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("请输入相册名称:");
        final EditText editxt = new EditText(this);
        // Pre-fills the field with the name entered last, if there was one.
        if (mAlbumdName != null) {
            editxt.setText(mAlbumdName);
        }
        dlg.setView(editxt);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = editxt.getText().toString();
                if (input.length() == 0 || input.trim().length() == 0) {
                    showToast("相册名称不能为空");
                }
                else {
                    // Stored before the branch, so a rename that later fails still keeps the typed
                    // name for the next dialog.
                    mAlbumdName = input;
                    if (!isRename) {
                        requestCreateAlbum(input);
                    }else if (mAlbumVOModel == null) {
                        showToast("重命名失败，请重试!");
                    }else {
                        mAlbumVOModel.setAlbumName(mAlbumdName);
                        modifyAlbumdVOModel(mAlbumVOModel);
                    }
                }
            }
        });
        dlg.setNegativeButton("取消", null);
        dlg.show();
    }

    /**
     * Posted to the main-thread handler, so the database write and the header update run after the
     * dialog's click returns. On success the header text is read back from mAlbumVOModel, the same
     * object the dialog renamed.
     */
    private void modifyAlbumdVOModel(final AlbumVOModel albumVOModel) {
        mhanHandler.post(new Runnable() {

            @Override
            public void run() {
                AlbumDBAdapter db = getDBAdapter();
                boolean ret = db.updateAlbumItemName(albumVOModel);
                if (ret) {
                    isModifyName = true;
                    TextView tv_album_name = (TextView) findViewById(R.id.tv_album_name);
                    tv_album_name.setText(mAlbumVOModel.getAlbumName());
                    showToast("重命名成功!");
                }else {
                    showToast("重命名失败，请重试!");
                }
                
            }
        });

    }

    /**
     * Asks the server to create an album for the user id stored under "eid". The local row is
     * written only after STATUS "0" returns an ALBUMID. Any other status shows the server MESSAGE.
     */
    private void requestCreateAlbum(final String albumName) {
        final String uuid = ZZBConfig.getInstance(this).get("eid");
        ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(org.json.JSONObject response) {

                try {
                    dismissWaitingDialog();
                    String status = response.getString("STATUS");
                    String msg = response.getString("MESSAGE");
                    // A JSONException while reading any of these fields also ends in the failure
                    // dialog, because the catch covers the whole parse.
                    if (status.equals("0")) {
                        String albumId = response.getString("ALBUMID");

                        boolean ret = createNewAlbum(albumName, albumId, uuid);
                        // When the local insert fails, no message is shown and the activity stays
                        // open.
                        if (ret) {
                            showToast("创建相册成功了");
                            // Create-and-select hands the new id and name back to the caller.
                            // Plain create returns RESULT_OK with no data.
                            if (mCurrentState == ACTION_STATE_CREATE_AND_SELECT) {// 创建并选定
                                Intent intent=new Intent();
                                intent.putExtra(EXTRA_ALBUMD_ID, albumId);
                                intent.putExtra(EXTRA_ALBUM_NAME, albumName);
                                setResult(RESULT_OK,intent);
                            }else{//创建返回到 首页
                                setResult(RESULT_OK);
                            }
                            
                            finish();
                        }
                    }
                    else {
                        showDialog(msg);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitingDialog();
                    showDialog("创建相册失败了");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在创建相册...", "", "AEPActivity");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissWaitingDialog();
                showDialog(content);
            }
        };

        ImageRequest.getImageRequest().createAlbum(this, handler, uuid, albumName);
    }

    /**
     * Stores the template's JSON as a new row with the current time. After a successful insert it
     * queues a sync task with no original and notifies the sync service. It returns false when
     * there is no model or an exception occurs.
     */
    private boolean createNewAlbum(String albumName, String albumdId, String user) {
        if (mAlbumInfoModel != null) {
            try {
                String jsonObj = JSONObject.toJSONString(mAlbumInfoModel);
                AlbumVOModel albumVOModel = new AlbumVOModel();
                albumVOModel.setValue(jsonObj);

                albumVOModel.setUser(user);
                albumVOModel.setAlbumName(albumName);
                albumVOModel.setAlbumId(albumdId);
                albumVOModel.setCreateDate(DateTools.getCurrentTime());
                AlbumDBAdapter db = getDBAdapter();
                // The sync task is queued only when the insert returns true.
                boolean insertAlbumItem = db.insertAlbumItem(albumVOModel);
                if (insertAlbumItem) {
                    SyncImgTools syncTools = new SyncImgTools(this);
                    syncTools.createSyncTask(albumVOModel, null, user);
                    SyncPhotoInfoService.notifyDataChanged(this);
                }
                return insertAlbumItem;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Queues a sync task that compares the current row with the stored one, but only when a
     * capture or delete happened. Nothing is queued if the stored row cannot be read.
     */
    private void checkAlbumChange(AlbumVOModel current) {
        if (current == null) {
            return;
        }
        if (!mIsAlbumChanged) {
            return;
        }

        Log.d("AEPActivity", "checkAlbumChange");
        try {
            AlbumVOModel albumOriginal = getAlbumVOModelFromDB(current.getAlbumId());
            if (albumOriginal != null) {
                String uuid = ZZBConfig.getInstance(this).get("eid");
                SyncImgTools syncTools = new SyncImgTools(this);
                // Passes mAlbumVOModel rather than the current parameter. The only caller, the
                // save listener, passes that same object.
                syncTools.createSyncTask(mAlbumVOModel, albumOriginal, uuid);
                SyncPhotoInfoService.notifyDataChanged(this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the container before adding rows, so calling it again does not duplicate them. Null
     * slots are skipped, and an exception stops the loop, leaving only the rows added so far.
     */
    private void createPhotoInfoList(ViewGroup root, AlbumInfoModel albumdInfoModel) {
        if (root == null || albumdInfoModel == null) {
            return;
        }
        root.removeAllViews();
        try {
            ArrayList<PhotoModel> models = albumdInfoModel.getPhotosInfo().getPhoto();
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    PhotoModel photoModel = models.get(i);
                    LayoutInflater inflater = getLayoutInflater();
                    View photoRow = createPhotoModelRow(inflater, photoModel);
                    if (photoRow != null) {
                        root.addView(photoRow);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-item menu. Choosing "删除照片" clears the slot, and the neutral button only dismisses.
     */
    private void showDeleteMenu(final PhotoModel photoModel) {
        if (photoModel != null) {
            AlertDialog.Builder dg = new AlertDialog.Builder(this);
            dg.setTitle("菜单");
            dg.setItems(new String[] { "删除照片" }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        deletePhoto(photoModel);
                    }
                }
            });
            dg.setCancelable(true);
            dg.setNeutralButton("取消", null);
            dg.show();
        }

    }

    /**
     * Only empties the slot's path in memory and marks the album changed. The database keeps the
     * photo until save writes the new JSON.
     */
    private void deletePhoto(PhotoModel photoModel) {
        if (photoModel != null) {
            mIsAlbumChanged = true;
            photoModel.setImageUrl("");
            // mCurrentPressed is the row the long press came from, so its thumbnail is the one
            // reset to the default image.
            if (mCurrentPressed != null) {
                ImageView img = (ImageView) mCurrentPressed.findViewById(R.id.img_album_thumbnail);
                img.setImageResource(R.drawable.img_thumbnail_default);
            }
        }
    }

    /**
     * Tags the row with its PhotoModel. Row clicks and refreshImageState's findViewWithTag both
     * rely on that tag. The thumbnail gets its own click listener and display-name tag, so taps on
     * it open the gallery rather than the row handler.
     */
    private View createPhotoModelRow(LayoutInflater inflater, PhotoModel photoModel) {
        View view = null;
        if (photoModel != null && inflater != null) {
            view = inflater.inflate(R.layout.layout_row_doc_image, null);
            setPhotoModelRow(view, photoModel);
            view.setTag(photoModel);

            view.setOnClickListener(onRowItemClickListner);
            view.setOnLongClickListener(onLongPressItemListner);
            
            View imgView=view.findViewById(R.id.img_album_thumbnail);
            imgView.setTag(R.id.img_thumbnail, photoModel.getDisplayName());
            imgView.setOnClickListener(onImageViewItemClickListner);
        }

        return view;
    }

    /**
     * Updates the label and thumbnail of an existing row. A null display name keeps the layout's
     * text, and only a null image path skips loading, so an empty path still goes to the image
     * manager.
     */
    private void setPhotoModelRow(View photoRowView, PhotoModel photoModel) {
        if (photoRowView != null && photoModel != null) {
            TextView tv_ablum_name = (TextView) photoRowView.findViewById(R.id.tv_album_name);
            if (photoModel.getDisplayName() != null) {
                tv_ablum_name.setText(photoModel.getDisplayName());
            }
            if (photoModel.getImageUrl() != null) {
                // Requests a square thumbnail of 120 dp converted to pixels for the current
                // display.
                int px = DensityUtil.dip2px(this, 120.0F);

                ImageView img = (ImageView) photoRowView.findViewById(R.id.img_album_thumbnail);
                ImageManager2.from(this).displayImage(img, photoModel.getImageUrl(), -1, px, px);
            }
        }
    }

    /**
     * Preview reuses the capture request code. The existing path goes in "path" and the storage
     * path in "OUT_PHOTO_PATH", so a retake can return a new path that replaces the stored one.
     */
    private void doBeginPreview(View captureRowView, String path, String displayname) {
        Intent intent = new Intent(this, TakepictureActivity.class);
        intent.putExtra(TakepictureActivity.EXTRA_DISPLAY_NAME, displayname);

        intent.putExtra("path", path);
        mCurrentCaptureRowView = captureRowView;
        mCurrentCapturePhotoPath = path;
        intent.putExtra("OUT_PHOTO_PATH", ImgIOHelper.getStoragePath().getAbsolutePath());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_NEW_CAPTUTE);
    }

    /**
     * Fields are cleared first, so that if getStoragePath throws, no stale row or path from an
     * earlier capture is left. The exception is then printed and no activity starts.
     */
    protected void doBeginCapture(View captureRowView, int requestCode, String displayname) {
        try {
            mCurrentCapturePhotoPath = null;
            mCurrentCaptureRowView = null;
            File imgFile = ImgIOHelper.getStoragePath();
            mCurrentCapturePhotoPath = imgFile.getAbsolutePath();
            mCurrentCaptureRowView = captureRowView;
            Intent intent = new Intent(this, TakepictureActivity.class);
            intent.putExtra(TakepictureActivity.EXTRA_DISPLAY_NAME, displayname);
            intent.putExtra("OUT_PHOTO_PATH", mCurrentCapturePhotoPath);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both capture and preview results. The returned "OUT_PHOTO_PATH" takes priority over
     * the stored path. The pending path and row are cleared after every OK result with data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_NEW_CAPTUTE) {
                if (data != null) {

                    mIsAlbumChanged = true;
                    String outputPath = data.getStringExtra("OUT_PHOTO_PATH");
                    if (outputPath != null) {
                        // When the returned path is null, the path saved before launch is used
                        // instead.
                        if (!outputPath.equals(mCurrentCapturePhotoPath)) {
                            mCurrentCapturePhotoPath = outputPath;
                        }
                    }
                    if (mCurrentCapturePhotoPath != null && mCurrentCaptureRowView != null) {

                        Object obj = mCurrentCaptureRowView.getTag();
                        if (obj != null) {

                            PhotoModel photoModel = (PhotoModel) mCurrentCaptureRowView.getTag();
                            // True when the slot already had a non-empty image path before this
                            // result.
                            boolean bOldHasChange = false;
                            if (photoModel.getImageUrl() != null) {
                                if (photoModel.getImageUrl().length() > 0) {
                                    bOldHasChange = true;
                                }
                            }
                            // The new path is written into the slot and the row redrawn, so the
                            // thumbnail shows the new image before save.
                            if (!bOldHasChange || bOldHasChange && !photoModel.equals(mCurrentCapturePhotoPath)) {
                                photoModel.setImageUrl(mCurrentCapturePhotoPath);
                                setPhotoModelRow(mCurrentCaptureRowView, photoModel);
                            }
                        }
                    }
                    mCurrentCapturePhotoPath = null;
                    mCurrentCaptureRowView = null;
                }
            }
        }
        else {
            // Results other than RESULT_OK go to the base class. OK results for other request
            // codes are consumed here without effect.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("AEPActivity", " == onConfigurationChanged");
    }

    /**
     * Posted from onCreate with a 200 ms delay, and only for a stored album.
     */
    private Runnable queryAlbumRunnable = new Runnable() {

        @Override
        public void run() {
            queryAlbumInfo();

        }
    };

    /**
     * Marks the rows of slots that checkMD5 flagged as uploaded, by showing the green arrow and
     * setting the label colour. Slots with a null or empty path are skipped.
     */
    private void refreshImageState() {
        ArrayList<PhotoModel> photoModels = mAlbumInfoModel.getPhotosInfo().getPhoto();

        ViewGroup rootView = (ViewGroup) findViewById(R.id.ll_imag_list);

        for (int i = 0; i < photoModels.size(); i++) {
            PhotoModel photoModel = photoModels.get(i);
            if (photoModel == null) {
                continue;
            }
            if (photoModel.getImageUrl() == null) {
                continue;
            }
            if (photoModel.getImageUrl().length() < 1) {
                continue;
            }
            if (photoModel.isUpdateOK()) {

                // Looks the row up by its PhotoModel tag, which createPhotoModelRow set to the
                // same object.
                View rowItem = rootView.findViewWithTag(photoModel);
                if (rowItem != null) {
                    View arrow = rowItem.findViewById(R.id.img_arrow_green);
                    if (arrow != null) {
                        arrow.setVisibility(View.VISIBLE);
                    }
                    TextView tv_album_name = (TextView) rowItem.findViewById(R.id.tv_album_name);
                    tv_album_name.setTextColor(getResources().getColor(R.color.doc_font_color));
                }
            }

        }
    }

    /**
     * Fetches this album's server record for the stored user id. A parse error or network failure
     * only shows a toast, and the rows stay unmarked.
     */
    private void queryAlbumInfo() {
        String uuid = ZZBConfig.getInstance(this).get("eid");
        ZZBJSONMessageHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(org.json.JSONObject response) {
                try {
                    checkServerAlbumInfo(response);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToast("查询相册信息失败了");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast(content);
            }
        };

        ImageRequest.getImageRequest().getAlbum(this, handler, uuid, mAlbumdId);
    }

    /**
     * Matches the server image key against each slot's name. A slot is flagged as uploaded when
     * the upper-cased server MD5 equals its stored MD5, so a server "ab12" matches a stored
     * "AB12". A mismatch still flags the slot when it has a non-empty path. Every exception is
     * swallowed.
     */
    private void checkMD5(String imageKey, String md5) {
        try {
            ArrayList<PhotoModel> photoModels = mAlbumInfoModel.getPhotosInfo().getPhoto();

            for (int i = 0; i < photoModels.size(); i++) {
                PhotoModel photoModel = photoModels.get(i);
                if (imageKey.equals(photoModel.getName())) {
                    if (md5.toUpperCase().equals(photoModel.getMd5())) {
                        photoModel.setUpdateOK(true);
                        Log.d("AEPActivity", imageKey + "    is   OK");
                    }
                    else {
                        photoModel.setUpdateOK(false);
                        if (photoModel.getImageUrl() != null && photoModel.getImageUrl().length() > 0) {
                            photoModel.setUpdateOK(true);
                        }
                        Log.d("AEPActivity", imageKey + "    is   NO");
                    }
                }

            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Only STATUS "0" is processed. ALBUMLIST may be a single object or an array, and for an array
     * only the first album is read. Each image's key and MD5 update the slots, and then the rows
     * are redrawn once.
     */
    private void checkServerAlbumInfo(org.json.JSONObject response) {
        try {
            if (response != null && response.has("STATUS")) {
                if (response.getString("STATUS").equals("0")) {
                    Object objectAlbumList = response.get("ALBUMLIST");
                    org.json.JSONObject albumLIST = null;
                    if (objectAlbumList instanceof org.json.JSONObject) {
                        albumLIST = (org.json.JSONObject) objectAlbumList;
                    }
                    else if (objectAlbumList instanceof JSONArray) {
                        albumLIST = ((JSONArray) objectAlbumList).getJSONObject(0);
                    }

                    JSONArray IMAGELIST = albumLIST.getJSONArray("IMAGELIST");
                    for (int i = 0; i < IMAGELIST.length(); i++) {
                        org.json.JSONObject image = IMAGELIST.getJSONObject(i);
                        String IMAGEKEY = image.getString("IMAGEKEY");
                        String MD5VALUE = image.getString("MD5VALUE");
                        checkMD5(IMAGEKEY, MD5VALUE);
                    }

                    refreshImageState();
                }

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the business numbers bound to this album and acts on the requested type. "multiInfo"
     * opens the quote list, "enquiry" opens the policy view, and "createNewInsure" loads the quote
     * list for selection. An empty result shows a "not found" toast.
     */
    private void searchBizIds(final String type) {
        StringMessageHandler handler = new StringMessageHandler() {

            @Override
            public void onSuccess(String response) {// response为保单或报价id列表
                try {
                    Log.i("tracelog", response);
                    dismissWaitingDialog();
                    String quoteId = "";
                    // "createNewInsure" keeps every bizNo regardless of its type. The other types
                    // keep only entries whose bizTypeNew equals the type.
                    if (type.equals("createNewInsure")) {// 新建保单
                        quoteId = handleBackImageData(response, type, "createNewInsure");// 获取报价id列表
                    }else{
                        quoteId = handleBackImageData(response, type, null);
                    }
                    
                    // handleBackImageData returns null when parsing fails, so both null and an
                    // empty string lead to the not-found toast. For "createNewInsure" this is the
                    // quote toast.
                    if (quoteId != null && !quoteId.equals("") && quoteId.length() != 0) {
                        Intent intent = new Intent();
                        if (type.equals("multiInfo")) {// 报价
                            intent.setAction("com.draberia.action.fhbx.MyJobPrice");
                            intent.putExtra("MultiQuoteId", quoteId);
                            startActivity(intent);
                        }
                        else if (type.equals("enquiry")) {// 保单查询
                            intent.setAction("com.draberia.action.fhbx.MyInsPolicyActivity");
                            intent.putExtra("bizTransactionId", quoteId);
                            startActivity(intent);
                        }else if(type.equals("createNewInsure")){// 创建新保单
                            // The user id here comes from the shared preferences, while the other
                            // requests read it from ZZBConfig.
                            String uuid = getAEPSharedPreferences().getString("eid", null);
                            searchQuoteList(uuid, quoteId);// 查询报价列表
                        }
                    }
                    else {
                        if (type.equals("enquiry")) {// 保单查询
                            showToast("未查询到关联的保单");
                        }
                        else {
                            showToast("未查询到关联的报价");
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToast("查询相册信息失败了");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(content);
                dismissWaitingDialog();
                showDialog("获取流水号列表失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在获取流水号列表...", "", "AEPActivity");
            };

        };
        ImageRequest.getImageRequest().searchBizNo(this, handler, mAlbumdId);
    }
    
    
    /**
     * Parallel to the labels shown by showMyDialog. The chosen index selects the quote id to copy.
     */
    String[] multiQuoteInfoIds;// 多方报价id
    
    /**
     * Posts a FHBX / MULTIQUOTES / Search command with the user id and the comma-separated quote
     * ids. The response becomes a pick list of plate and owner labels.
     */
    private void searchQuoteList(String uuid, String multiQuoteIds) {// 查询报价列表
       
        if (uuid != null && uuid.length() == 0) {

        }
        RequestParams requestParams = RequestParamBuilder.getRequestParams();

        ParamLine msm_header = new ParamLine("MSM_HEADER");
        msm_header.putExtraParam("CmdType", "FHBX");// FHBX
        msm_header.putExtraParam("CmdModule", "MULTIQUOTES");// MULTIQUOTES
        msm_header.putExtraParam("CmdId", "Search");
        msm_header.putExtraParam("CmdVer", "1.0.0");

        msm_header.putExtraParam("ToKen", "");
        // Each ParamLine becomes one request parameter named by its key.
        requestParams.put(msm_header.getKey(), msm_header.getNameValuePairValue());

        ParamLine msm_param = new ParamLine("MSM_PARAM");

        msm_param.putExtraParam("uuid", uuid);
        Log.d("AEPActivity", "uuid：" + uuid);
        // Without ids the parameter is left out of the request.
        if (multiQuoteIds != null) {

            msm_param.putExtraParam("multiQuoteId", multiQuoteIds);
            Log.d("AEPActivity", "multiQuoteId：" + multiQuoteIds);
        }

        requestParams.put(msm_param.getKey(), msm_param.getNameValuePairValue());

        AsyncAbsHttpResponseHandler handler = new ZZBJSONMessageHandler() {

            @Override
            public void onSuccess(org.json.JSONObject response) {
                Log.d("AEPActivity", response.toString());
                try {
                    int code = response.getInt("Code");
                    if (code == 0) {
                        org.json.JSONObject body = response.getJSONObject("Body");
                        Object multiQuoteInstanceObj;
                        org.json.JSONObject multiQuoteInstance;
                        String ownerName;
                        String licensePlate;
                        String multiQuoteId;
                        
                        // No "Success" node and no "multiQuoteInstanceList" node each end in their
                        // own toast, and no dialog is shown.
                        if (body.has("Success")) {
                            org.json.JSONObject success = body.getJSONObject("Success");
                            if(success.has("multiQuoteInstanceList")){
                                multiQuoteInstanceObj = success.getJSONObject("multiQuoteInstanceList").get("multiQuoteInstance");
                                String[] values = null;

                                // The server sends an array for several quotes and a bare object
                                // for one. Both fill values and multiQuoteInfoIds at the same
                                // index, so two instances give two labels and two ids.
                                if (multiQuoteInstanceObj instanceof JSONArray) {
                                    JSONArray multiQuoteInstanceJsonArr = (JSONArray)multiQuoteInstanceObj;
                                    values = new String[multiQuoteInstanceJsonArr.length()];
                                    multiQuoteInfoIds = new String[multiQuoteInstanceJsonArr.length()];
                                    for (int i = 0; i < multiQuoteInstanceJsonArr.length(); i++) {
                                        multiQuoteInstance = multiQuoteInstanceJsonArr.getJSONObject(i);
                                        ownerName = multiQuoteInstance.getString("ownerName");
                                        licensePlate = multiQuoteInstance.getString("licensePlate");
                                        multiQuoteId = multiQuoteInstance.getString("multiQuoteId");
                                        values[i] = "车牌：" + licensePlate + "               " + "车主：" + ownerName;
                                        multiQuoteInfoIds[i] = multiQuoteId;
                                    }
                                }else{
                                    values = new String[1];
                                    multiQuoteInfoIds = new String[1];
                                    multiQuoteInstance = (org.json.JSONObject) multiQuoteInstanceObj;
                                    ownerName = multiQuoteInstance.getString("ownerName");
                                    licensePlate = multiQuoteInstance.getString("licensePlate");
                                    multiQuoteId = multiQuoteInstance.getString("multiQuoteId");
                                    values[0] = "车牌：" + licensePlate + "               " + "车主：" + ownerName;
                                    multiQuoteInfoIds[0] = multiQuoteId;
                                }

                                
                                
                                // 显示dialog
                                showMyDialog(values);
                            } else {
                                // 返回没有数据
                                showToast("报价列表返回数据为空,请重新尝试！");
                            }
                        } else {
                            // 请求没有返回数据
                         showToast("报价列表返请求超时，请重新尝试！");
                        }
                    }
                    else {
                        // A non-zero Code shows the server's Text field.
                        showToast(response.getString("Text"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // 解析异常
                    showToast("报价列表返回数据为空！");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(content);
                dismissWaitingDialog();
                showDialog("查询报价失败");
            }

            // Dismisses the waiting dialog after success as well. onFailure also dismisses it.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            };

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog("正在查询报价...", "", "AEPActivity");
            };

        };

        getAsyncHttpClient().post("AEPActivity", getServerURL(), requestParams, handler);
    }
    
    /**
     * Index of the chosen quote in multiQuoteInfoIds.
     */
    int mSingleChoiceID = 0;
    /**
     * Reset to 0 because item 0 is preselected. Confirming without a tap therefore copies the
     * first quote.
     */
    private void showMyDialog(String[] values) {// 显示多方报价类表dialog
        mSingleChoiceID = 0;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(DocImageActivity.this);
        builder.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                mSingleChoiceID = which;
            }
         });
        
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 执行有点击确定按钮的事件
                        String multiQuoteInfoId = multiQuoteInfoIds[mSingleChoiceID];// 多方报价id
                        onCopyMultiInsure(multiQuoteInfoId);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog dialog = builder.create();    
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
    
    /**
     * Opens quote input to create a new quote or policy linked to this album. The quote id is
     * added only when non-empty. It reads mAlbumVOModel's name, so callers must have a stored
     * album.
     */
    protected void onCopyMultiInsure(String multiQuoteInfoId) {// 克隆报价，以创建保单报价
        Intent intent = new Intent();
        intent.setAction("com.draberia.action.fhbx.QUOTE_INPUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.i("tracelog", "克隆的多方报价id:" + multiQuoteInfoId);
        if (multiQuoteInfoId != null && !multiQuoteInfoId.equals("")) {
            intent.putExtra("MultiQuoteId", multiQuoteInfoId);// 克隆单证影像关联的多方报价后，执行新建保单或报价
        }
        intent.putExtra("QuoteInputState", 0);
        intent.putExtra(DocImageActivity.EXTRA_ALBUM_NAME, mAlbumVOModel.getAlbumName());
        intent.putExtra(DocImageActivity.EXTRA_ALBUMD_ID, mAlbumdId);
        startActivity(intent);
    }
    
    public View getViewById(int id){
        return mPopupWindow.getContentView().findViewById(id);
    }
    
    PopupWindow mPopupWindow;
     
    /**
     * Builds a focusable, wrap-content popup from the create-policy menu layout. It sets a
     * background drawable and returns null if building fails.
     */
    public PopupWindow createPopupMenu(Context context){
        try {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
            //解析布局文件
            ViewGroup menuView=(ViewGroup) layoutInflater.inflate(R.layout.layout_popup_menu_image_create_insure, null);
            PopupWindow window = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new BitmapDrawable());
            return window;
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Joins the matching bizNo values with commas, skipping entries without bizTypeNew. For
     * example, enquiry A, multiInfo B and enquiry C give "A,C" for type "enquiry" and "A,B,C" in
     * createNewInsure mode. No match gives "", and bad JSON gives null.
     */
    private String handleBackImageData(String response, String type, String createNewInsure) {// 返回保单【或报价】id字符串列表
        String result = null;
        try {
            JSONArray array = new JSONArray(response);
            Log.i("AEPActivity", response);
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject jsonObject = (org.json.JSONObject)array.get(i);
                if (jsonObject.has("bizTypeNew")) {
                    String bizType = jsonObject.getString("bizTypeNew");
                    if (bizType.equals(type) || (createNewInsure != null && createNewInsure.equals("createNewInsure"))) {
                        String bizNo = jsonObject.getString("bizNo");
                        // The comma goes before every value except the first, so the list has no
                        // leading or trailing separator.
                        if(strBuf.length()>0){
                            strBuf.append(",");
                        }
                        strBuf.append(bizNo);
                    }
                }
            }
            Log.i("AEPActivity", strBuf.toString());
            result = strBuf.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
