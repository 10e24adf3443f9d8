package com.bravimex.camera.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview view that drives the Camera it is handed; it never opens or releases that camera, so the
 * caller keeps ownership and must keep it valid while the surface lives.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    public Camera mCamera;

    /**
     * Pass the camera instance to be used as well as the context
     * to CameraPreview class
     * Set the Surface and the type
     * @param context
     * @param camera
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        //set up the SurfaceHolder
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push-buffer surface type is required for camera preview on older platform levels; newer
        // levels set it automatically and ignore this.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        Log.d("Camera App Core", "CameraPreview created!");
    }

    /**
     * Resets exposure compensation to 0 when it is at the minimum,
     * otherwise sets it to the maximum
     */
    public void increaseBrightness() {
        // A toggle rather than a step: at the minimum it jumps to 0, from anywhere else straight
        // to the maximum.
        Camera.Parameters cParms;
        cParms = mCamera.getParameters();
		/*
		 * Lock auto exposure where supported
		 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                cParms.setAutoExposureLock(true);
            } catch (Exception ex) {

            }
        }
        if (cParms.getExposureCompensation() == cParms
                .getMinExposureCompensation()) {
            cParms.setExposureCompensation(0);
        } else {
            cParms.setExposureCompensation(cParms
                    .getMaxExposureCompensation());
        }
        // A rejected parameter set is silently ignored, leaving the previous exposure in place.
        try {
            mCamera.setParameters(cParms);
        } catch (Exception ex) {

        }
    }

    /**
     * Resets exposure compensation to 0 when it is at the maximum,
     * otherwise sets it to the minimum
     */
    public void decreaseBrightness() {
        // Mirror of increaseBrightness: at the maximum it returns to 0, otherwise it drops to the
        // minimum.
        Camera.Parameters cParms;
        cParms = mCamera.getParameters();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                cParms.setAutoExposureLock(true);
            } catch (Exception ex) {

            }
        }
        if (cParms.getExposureCompensation() == cParms.getMaxExposureCompensation()) {
            cParms.setExposureCompensation(0);
        } else {
            cParms.setExposureCompensation(cParms.getMinExposureCompensation());
        }
        try {
            mCamera.setParameters(cParms);
        } catch (Exception ex) {

        }
    }

    /**
     * Called when the surface is created
     * Try to configure parameters and start camera preview
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parms = mCamera.getParameters();
            // Uses the view's own pixel size; if the camera does not support that size,
            // setParameters throws and the generic catch below logs it, leaving preview unstarted.
            parms.setPreviewSize(this.getWidth(), this.getHeight());
            mCamera.setParameters(parms);
            mCamera.startPreview();
            Log.d("Camera App Core", "Camera preview up and running!");
        } catch (IOException e) {
            //Log any errors
            if (e.getMessage() != null) {
                Log.e("Camera App Core", "Error setting camera preview: " + e.getMessage());
            } else {
                Log.e("Camera App Core", "Error setting camera preview: ex01");
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("Camera App Core", "Error setting camera preview: " + ex.getMessage());
            } else {
                Log.e("Camera App Core", "Error setting camera preview: ex02");
            }
        }
    }

    /**
     * Called when the surface is destroyed - unused
     * @param holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Called to change the camera preview
     * @param holder
     * @param format
     * @param w
     * @param h
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d("Camera App Core", "Surface Changing!");

        //if there is no surface then do nothing
        if (mHolder.getSurface() != null) {
            // Preview must be stopped before the display is reset; stopping when not running is
            // harmless, so errors are ignored.
            try {
                mCamera.stopPreview();
            } catch (Exception ex) {}

            try{
                //Start the preview again.
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch(Exception e) {
                Log.d("ERR","Error starting camera preview: " + e.getMessage());
            }
        }
    }
}
