package com.elraro.android;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import utils.Utils;

/**
 * Records the screen to an mp4 in the ElraRo folder: a MediaRecorder fed by a virtual display of
 * the MediaProjection the user consented to. Started at launch and bound by
 * ShowConversationActivity.
 */
public class RecordService extends Service {

    private static final String TAG = RecordService.class.getSimpleName();

    /**
     * The current (or last) recording, shared by ShowConversationActivity.
     */
    public static File mFile;

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running;
    private int width = 720;
    private int height = 1280;
    private int dpi = 320;

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean isRunning() {
        return running;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /**
     * Starts recording to a new file and returns its path.
     */
    public String startRecord() {
        mFile = new File(Utils.createDirectory(this, "ElraRo"), "ElraRo_" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(mFile.getAbsolutePath());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "MediaRecorder could not be prepared", e);
        }
        // Android 14 asks for a callback before capture; a projection stopped by the system ends the recording.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, null);
        virtualDisplay = mediaProjection.createVirtualDisplay("ElraRo", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        running = true;
        return mFile.getAbsolutePath();
    }

    /**
     * Ends the recording and releases the projection; does nothing when not recording.
     */
    public void stopRecord() {
        if (!running) {
            return;
        }
        running = false;
        mediaRecorder.stop();
        mediaRecorder.release();
        virtualDisplay.release();
        mediaProjection.stop();
    }

    public void deleteRecordedFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
