/*
 * Lists photos, each with a tappable label that opens a dialog of photo types from the default
 * album template: personal types for type 0 and vehicle types otherwise. The dialog's first entry
 * is a hint with an empty name, meaning no type. mHasSet records the type names already assigned,
 * so two photos cannot share a non-empty type, and picking a taken type resets the photo with a
 * toast. Choices are written into each PhotoInfo's key and keyName, so the caller reads
 * assignments from its photo list; clear and removeKey release names from the set.
 */
package com.altalix.album.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.album.R;
import com.altalix.album.bean.AlbumTemplateModel;
import com.altalix.album.bean.PhotoInfo;
import com.altalix.album.utils.AlbumTemplateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectPhotoTypeAdapter extends BaseAdapter {

    Context mContext;
    List<PhotoInfo> mPhotos;
    // 选择类型:个人/车辆
    int mSelectType;
    ImageLoader mImageLoader;
    // 照片类型模板
    AlbumTemplateModel mAlbumInfoModel;

    ArrayAdapter<AlbumTemplateModel.PhotoTemplate> mSpinnerAdapter;

    // Spinner已选择类型
    Set<String> mHasSet = new HashSet<String>();

    // KeyPosition
    Map<String, Integer> mKeyPosition = new HashMap<String, Integer>();

    public SelectPhotoTypeAdapter(Context context, List<PhotoInfo> photos, ImageLoader imageLoader,
            int type) {
        this.mSelectType = type;
        this.mContext = context;
        this.mPhotos = photos;
        this.mImageLoader = imageLoader;

        mAlbumInfoModel = AlbumTemplateUtils.getDefaultAlbumTemplteModel(mContext);
        List<AlbumTemplateModel.PhotoTemplate> list = null;
        if (type == 0) {
            // 个人类型
            list = mAlbumInfoModel.getPhotoInfo();
        } else {
            // 车辆
            list = mAlbumInfoModel.getCarInfo();
        }
        AlbumTemplateModel.PhotoTemplate hintModel = new AlbumTemplateModel.PhotoTemplate();
        hintModel.setDisplayName("请选择照片类型");
        hintModel.setName("");

        // The hint goes in at index 0, so dialog position 0 means no type and template types start
        // at position 1.
        list.add(0, hintModel);
        // ArrayAdapter renders each PhotoTemplate through its toString() in the myspinner_item
        // layout.
        mSpinnerAdapter = new ArrayAdapter<AlbumTemplateModel.PhotoTemplate>(mContext,
                R.layout.myspinner_item, list);
    }

    public void clear() {
        if (mHasSet != null) {
            mHasSet.clear();
        }
    }

    /**
     * Frees a type name so another photo can take it, for example after the photo holding it
     * leaves the list.
     */
    public void removeKey(String key) {
        if (mHasSet != null) {
            mHasSet.remove(key);
        }
    }

    public void setList(List<PhotoInfo> list) {
        this.mPhotos = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final PhotoInfo photoInfo = mPhotos.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_photo_type_item,
                    null);
            holder.mImageView = (ImageView)convertView.findViewById(R.id.iv_photo);
            holder.mSpinner = (TextView)convertView.findViewById(R.id.spinner_type);
            // The listener is attached once, when the row view is created, so it reads the
            // PhotoInfo from the label's tag at click time rather than capturing one; a recycled
            // row then edits whichever photo it currently shows.
            holder.mSpinner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setAdapter(mSpinnerAdapter, new DialogInterface.OnClickListener(){
                        // Active when click
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in mSpinnerAdapter, so 0 yields the hint entry
                            // with its empty name.
                            AlbumTemplateModel.PhotoTemplate photoModel = mSpinnerAdapter.getItem(which);
                            PhotoInfo tmpInfo = (PhotoInfo)v.getTag();
                            Log.w("SelectPhoto", "@@##onItemSelected:"+tmpInfo.keyName+" "+photoModel.getDisplayName());
                            String key = photoModel.getName();
                            // 如果以前是非空选择,先删除它
                            if (!TextUtils.isEmpty(tmpInfo.key)) {
                                // Releasing the old type first lets a photo pick its own type
                                // again: a photo holding "A" that picks "A" removes it, adds it
                                // back and gets no toast.
                                mHasSet.remove(tmpInfo.key);
                            }
                            // 如果是有意义的
                            if (!TextUtils.isEmpty(key)) {
                                // 且未冲突
                                if (mHasSet.add(photoModel.getName())) {
                                    tmpInfo.key = photoModel.getName();
                                    tmpInfo.keyName = photoModel.getDisplayName();
                                } else {
                                    Toast.makeText(mContext,
                                            "此种类型已选，请重新选择!", Toast.LENGTH_SHORT).show();
                                    tmpInfo.key = "";
                                    tmpInfo.keyName = "请选择照片类型";
                                }
                            }
                            else {
                                // Choosing the hint stores its empty name and hint text, leaving
                                // the photo without a type.
                                tmpInfo.key = photoModel.getName();
                                tmpInfo.keyName = photoModel.getDisplayName();
                            }
                            
                            TextView tv = (TextView)v; 
                            tv.setText(tmpInfo.keyName);
                        }
                    });
                    
                    AlertDialog alertDialog = ab.create();
                    // mContext must be an Activity for this cast; the dialog is skipped while that
                    // activity is finishing, so nothing is shown over a closing screen.
                    if (!((Activity)mContext).isFinishing()) {
                        alertDialog.show();
                    } 
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // 保存点击项的PhotoInfo

        holder.mSpinner.setTag(photoInfo);

        // An empty key shows the placeholder; a non-empty key shows keyName only when keyName is
        // set.
        if (TextUtils.isEmpty(photoInfo.key)) {
            holder.mSpinner.setText("请选择证件类型");
        } else if (!TextUtils.isEmpty(photoInfo.keyName)) {
            holder.mSpinner.setText(photoInfo.keyName);
        }

        // thumbnails is a local path, so it is loaded as a file URI.
        mImageLoader.displayImage("file://" + photoInfo.thumbnails, holder.mImageView);
        return convertView;
    }

    class ViewHolder {
        ImageView mImageView;
        // 点击弹出类型选择列表
        TextView mSpinner;
    }

}
