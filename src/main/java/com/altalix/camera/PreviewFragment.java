/*
 * Runs a camera preview on a SurfaceView and takes one picture on request, saving it as JPEG at
 * the path and quality set by initValue. The camera opens in onResume and is released in onPause.
 * The surface may appear after onResume, so surfaceCreated calls startPreview again, and the
 * display is attached only once mHasSurface is true. stopPreview starts the capture, and the
 * callback decodes, re-encodes and writes the picture before sending the result message.
 */
package com.altalix.camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.altalix.imgmgr.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照预览：相机预览画面，拍照后把照片存到 initValue 给出的路径。
 * The result goes to the Handler passed to stopPreview as message 100, with the path in obj, or
 * "ERROR" when no picture could be taken or saved.
 */
public class PreviewFragment extends Fragment implements SurfaceHolder.Callback {

    public static final String TAG = "PreviewFragment";

    public static final int MSG_TAKE_PICTURE = 100;

    public static final String RESULT_ERROR = "ERROR";

    private Camera mCamera;

    private SurfaceHolder mSurfaceHolder;

    private boolean mHasSurface;

    /**
     * Null until initValue runs; a capture then fails to save and the handler gets RESULT_ERROR.
     */
    private String mOutPath;

    /**
     * Stays 100 unless initValue sets another value.
     */
    private int mQuality = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_fragment, container, false);
        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.camera_sv);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * 设置照片的保存路径及 JPEG 质量（0-100）
     */
    public void initValue(String outPath, int quality) {
        mOutPath = outPath;
        mQuality = quality;
    }

    /**
     * 打开相机并开始预览；画面在预览面创建后显示
     */
    public void startPreview() {
        try {
            if (mCamera == null) {
                // The 90 degree rotation shows the landscape sensor upright on a portrait screen.
                // It affects only the preview, not the captured bytes.
                mCamera = Camera.open();
                mCamera.setDisplayOrientation(90);
            }
            // Before the surface exists, the preview starts without a display; surfaceCreated runs
            // this again and attaches the holder.
            if (mHasSurface) {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "startPreview", e);
            // On failure, such as the camera being held elsewhere, it is released so a later call
            // retries with a fresh open.
            releaseCamera();
        }
    }

    /**
     * 拍照：预览停在拍下的画面，结果发给 handler
     */
    public void stopPreview(final Handler handler) {
        if (mCamera == null) {
            // Without a camera the handler still gets exactly one message, so the caller is never
            // left waiting.
            handler.obtainMessage(MSG_TAKE_PICTURE, RESULT_ERROR).sendToTarget();
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // Runs after capture; the handler gets the saved path on success and the error
                    // string otherwise.
                    String ret = savePicture(data) ? mOutPath : RESULT_ERROR;
                    handler.obtainMessage(MSG_TAKE_PICTURE, ret).sendToTarget();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "takePicture", e);
            handler.obtainMessage(MSG_TAKE_PICTURE, RESULT_ERROR).sendToTarget();
        }
    }

    private boolean savePicture(byte[] data) {
        if (data == null || mOutPath == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Decoding and compressing again is what lets mQuality apply. A 3000x4000 picture
            // briefly needs about 48 MB as a default ARGB_8888 bitmap (3000 × 4000 × 4 bytes).
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return false;
            }
            File file = new File(mOutPath);
            // Missing parent folders are created. If that fails, the FileOutputStream below throws
            // and the method returns false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            boolean ret = bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
            // Frees the pixel memory at once instead of waiting for garbage collection.
            bitmap.recycle();
            return ret;
        } catch (Exception e) {
            Log.e(TAG, "savePicture", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field lets startPreview open a new camera on the next resume.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        // Only the preview stops here; the camera stays open until onPause.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
