/*
 * Shows one image, given as the "url" extra, at full size through the shared image loader with
 * memory and disk caching. It attaches pinch-zoom once the bitmap has loaded. The download button
 * copies the loader's disk-cache file for that url into a folder on external storage, naming the
 * copy from the url.
 */
package com.altalix.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altalix.album.utils.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowBigImgActivity extends BaseActivity{
    ImageView mImageView;
    TextView mDownLoadBtn;
    String url;
    String name;
    PhotoViewAttacher mAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.show_big_activity);
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        // The optional "name" extra becomes the window title only when non-empty.
        name = getIntent().getStringExtra("name");
        if(!TextUtils.isEmpty(name)){
            setTitle(name);
        }
        mImageView = (ImageView) findViewById(R.id.imageView1);
        
        // One placeholder serves for loading, an empty uri and failure. Disk caching is what makes
        // the later download copy possible.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.img_thumbnail_default)
        .showImageForEmptyUri(R.drawable.img_thumbnail_default)
        .showImageOnFail(R.drawable.img_thumbnail_default)
        .cacheInMemory(true)
        .cacheOnDisk(true).build();
        imageLoader.displayImage(url, mImageView, options, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {                
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The zoom attacher is created only after a successful load, so failed or
                // cancelled loads leave a plain ImageView.
                mAttacher = new PhotoViewAttacher(mImageView);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        mDownLoadBtn = (TextView) findViewById(R.id.imageView_download);
        mDownLoadBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // The cache file is looked up with the same url key used for display; before the
               // image has been written to disk there is nothing to copy and only a log line
               // results.
               File file = ImageLoader.getInstance().getDiskCache().get(url);                
               if(file!=null){
                   Log.w("ShowBig", "@@##file:"+file.getAbsolutePath());
                   String folder =Environment.getExternalStorageDirectory()+  "/baoxian/"; 
                   copyFile(file,folder);
               }else{
                   Log.w("ShowBig", "@@##it is null!");
               }
            }
        });
    }
    
    /**
     * newPath must end with a separator, because the file name is appended by plain string
     * concatenation. An existing target is not overwritten but still gets the saved toast, and any
     * exception is only printed.
     */
    public void  copyFile(File file, String newPath) {
        try { 
              if (file != null && file.exists()) { //文件存在时 
                  InputStream inStream = new FileInputStream(file); //读入原文件 
                  File newPathFile = new File(newPath); 
                  if (!newPathFile.exists()) { 
                      newPathFile.mkdirs(); 
                  } 
                  File newFile = new File(newPath + AppUtil.getFileName(url)); 
                  if (!newFile.exists()) {
                      newFile.createNewFile(); 
                      FileOutputStream fs = new FileOutputStream(newFile); 
                      byte[] buffer = new byte[1444]; 
                      // available() is taken as the expected size, and the success toast shows
                      // only when the bytes copied equal it.
                      int length = inStream.available(); 
                      int bytesum = 0;
                      while (true) {
                          int byteread = inStream.read(buffer);
                          if (byteread == -1) {
                              break;
                          }
                          bytesum += byteread; //字节数    文件大小
                          System.out.println(bytesum); 
                          fs.write(buffer, 0, byteread); 
                      } 
                      if(bytesum == length){
                          Toast.makeText(this, "图片已保存到SD卡baoxian目录下!",Toast.LENGTH_SHORT).show();
                      }
                      fs.flush(); 
                      fs.close();
                      inStream.close(); 
                  }else{
                      Toast.makeText(this, "图片已保存到SD卡baoxian目录下!",Toast.LENGTH_SHORT).show();
                  }
              } 
          }
         catch (Exception e) { 
          e.printStackTrace(); 
        } 
    }
    @Override
    public void onBackPressed() {
        // Back always closes this screen directly.
        finish();
    }
}
