/*
 * Runs text recognition for camera preview frames on its own looper thread. Once the looper is
 * prepared, the thread builds a TextRecognizer and a handler. Each frame message is converted from
 * YUV to JPEG, decoded, rotated 90 degrees, cropped to the scan rectangle and fed to the
 * recognizer, whose processor posts every recognized line as a String to the result handler.
 * setPreviewSize and setCropRect must be called before start, and the ready flag tells the sender
 * whether a frame is already being processed.
 */
package com.prinovia.cardscan.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.prinovia.cardscan.R;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Line;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DetectThread extends HandlerThread {

    private static final String TAG = DetectThread.class.getCanonicalName();
    private Handler handler;
    private Handler resultHandler;
    private TextRecognizer detector;
    private Context context;
    /**
     * Written on this thread and read by the camera callback on another thread, hence volatile; it
     * is false only while handleMessage processes a frame.
     */
    private volatile boolean ready = true;

    private int previewWidth;
    private int previewHeight;
    private int previewFormat;
    /**
     * The crop rectangle lives in the rotated image, which is previewHeight wide and previewWidth
     * tall; it must lie inside those bounds or createBitmap throws.
     */
    private int cropLeft;
    private int cropTop;
    private int cropWidth;
    private int cropHeight;

    public DetectThread(final Context context, Handler resultHandler) {
        super("DetectHandlerThread");
        this.context = context;
        this.resultHandler = resultHandler;
    }

    // Converts a preview frame to JPEG, rotates it to portrait and crops it to the scan area
    private Bitmap yuvToCroppedBitmap(byte[] data) {
        Bitmap croppedBitmap;
        YuvImage yuv = new YuvImage(data, previewFormat, previewWidth, previewHeight, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, out);
        byte[] bytes = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // With a 90-degree matrix the result is previewHeight wide and previewWidth tall, for
        // example 720x1280 for a 1280x720 preview; cropLeft and cropTop refer to that space.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, previewWidth, previewHeight, matrix, true);
        croppedBitmap = Bitmap.createBitmap(rotateBitmap, this.cropLeft, this.cropTop, this.cropWidth, this.cropHeight, null, true);
        rotateBitmap.recycle();
        return croppedBitmap;
    }

    private void initDetector() {
        detector = new TextRecognizer.Builder(context.getApplicationContext()).build();
        detector.setProcessor(new Detector.Processor<TextBlock>() {

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                SparseArray<TextBlock> blocks = detections.getDetectedItems();
                for (int i = 0; i < blocks.size(); i++) {
                    // Each line of each block is posted on its own, so digits split across two
                    // lines arrive as two separate results.
                    ArrayList<Line> lines = (ArrayList) blocks.valueAt(i).getComponents();
                    for (int j = 0; j < lines.size(); j++) {
                        String data = lines.get(j).getValue();
                        resultHandler.obtainMessage(R.id.detect_handler_result, data).sendToTarget();
                    }
                }
            }
        });
        // Bound to this thread's looper because it is created in onLooperPrepared; getHandler
        // returns null until then.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case R.id.detect_handler_data:
                            // ready stays cleared through the whole conversion and recognition, so
                            // the sender drops any frames offered meanwhile.
                            ready = false;
                            byte[] data = (byte[]) msg.obj;
                            Bitmap bitmap = yuvToCroppedBitmap(data);
                            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                            detector.receiveFrame(frame);
                            ready = true;
                            bitmap.recycle();
                            break;
                    }
                }
            }
        };
    }

    @Override
    protected void onLooperPrepared() {
        initDetector();
    }

    public Handler getHandler() {
        return handler;
    }

    public void setPreviewSize(int width, int height, int format) {
        this.previewWidth = width;
        this.previewHeight = height;
        this.previewFormat = format;
    }

    public void setCropRect(int x, int y, int width, int height) {
        this.cropLeft = x;
        this.cropTop = y;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Needs the looper to be prepared, since handler is assigned only in onLooperPrepared.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }
}
