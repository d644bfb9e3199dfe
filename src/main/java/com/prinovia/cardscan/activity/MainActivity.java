/*
 * Runs a camera preview that reads digits off a card and lets the user dial them. When the surface
 * is created or the permission is granted, the camera opens and its preview frames go to a
 * DetectThread. Recognized text lines come back to resultHandler on the main looper, which strips
 * non-digits and shows any 12 to 15 digit result in resultView. The call button stays disabled
 * until such a result arrives; tapping it wraps the number in a dial string and places a call.
 * resultView and cardNumberInput take turns being visible, so the user can correct the number by
 * hand.
 */
package com.prinovia.cardscan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prinovia.cardscan.R;
import com.prinovia.cardscan.detect.DetectThread;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The surface callback, the permission callback and the preview callback all share the camera and
 * detectThread fields. Each starts work only when camera is null, and surfaceDestroyed nulls both
 * fields so the next surface can restart them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * UI
     */
    private SurfaceView previewSurface;
    private AdView adView;

    private EditText cardNumberInput;
    private TextView resultView;

    private Camera camera;
    private DetectThread detectThread;
    private Handler resultHandler;
    /**
     * Tracks only what the flash button last requested; nothing resets it when the camera is
     * released.
     */
    private boolean flashOn = false;

    /**
     * Accepts a string of 12 to 15 ASCII digits and nothing else, so spaces or a leading plus fail
     * and callers must strip or trim first. For example, 123456789012 passes and a 16-digit string
     * fails.
     */
    private boolean isValidCardNumber(String number) {
        Pattern p = Pattern.compile("^\\d{12,15}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * Places the call only when CALL_PHONE is already granted; otherwise it returns without
     * feedback, leaving the request to requestPermissions at startup.
     */
    private void dialPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Uri.encode leaves * as it is but turns # into %23, which keeps the trailing # of a dial
        // string from being read as a URI fragment.
        intent.setData(Uri.parse("tel:" + Uri.encode(number)));
        int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    private void setTorch(boolean on) {
        Camera.Parameters params = camera.getParameters();
        if (on) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(params);
    }

    /**
     * Init/config UI views
     */
    private void initViews() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Asks for both permissions during setup. The camera itself opens later, from
        // surfaceCreated or onRequestPermissionsResult, whichever first finds the permission
        // granted.
        requestPermissions();
        // Edittext
        cardNumberInput = findViewById(R.id.edit_text_card_number);
        // resultView is assigned a few lines below; that works because this listener only runs on
        // key events after initViews has finished.
        cardNumberInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Runs for every key event, both down and up, so resultView mirrors the trimmed
                // input as it is typed.
                String data = cardNumberInput.getText().toString().trim();
                resultView.setText(data);
                // Enter on key down or Back on key up ends editing. Any other key returns false,
                // so the EditText still handles it normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                        || (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)) {
                    resultView.setVisibility(View.VISIBLE);
                    cardNumberInput.setVisibility(View.GONE);

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        resultView = findViewById(R.id.text_view_scan_result);
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNumberInput.setText(resultView.getText());
                cardNumberInput.setVisibility(View.VISIBLE);
                cardNumberInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cardNumberInput, 0);
                resultView.setVisibility(View.GONE);
            }
        });
        final FloatingActionButton callButton = findViewById(R.id.fab_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validated again here because resultView can hold hand-edited text, not only
                // scanner output that has already passed the check.
                String cardNumber = resultView.getText().toString().trim();
                if (!isValidCardNumber(cardNumber)) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_invalid_card_number, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String callNumber = "*100*" + resultView.getText() + "#";
                dialPhone(callNumber);
            }
        });
        // Stays disabled until resultHandler sees a valid scanned number; after that nothing
        // disables it, even if the text is later edited.
        callButton.setEnabled(false);

        FloatingActionButton checkBalanceFloatingActionButton = findViewById(R.id.fab_check_balance);
        checkBalanceFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialPhone("*101#");
            }
        });

        FloatingActionButton checkPromotionFloatingActionButton = findViewById(R.id.fab_check_promotion);
        checkPromotionFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialPhone("*102#");
            }
        });
        final ImageButton flashButton = findViewById(R.id.img_btn_flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No torch without an open camera: the permission is denied or the camera failed to open.
                if (camera == null) {
                    return;
                }
                flashOn = !flashOn;
                setTorch(flashOn);
                if (flashOn) {
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                    ((TextView) findViewById(R.id.text_view_flash_status)).setText(getString(R.string.text_flash_on));
                } else {
                    flashButton.setImageResource(R.drawable.ic_flash_off);
                    ((TextView) findViewById(R.id.text_view_flash_status)).setText(getString(R.string.text_flash_off));
                }
            }
        });
        ImageButton btnInfo = findViewById(R.id.img_btn_setting);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri url = Uri.parse("https://app.example/home");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
        previewSurface = findViewById(R.id.surface_view);
        previewSurface.getHolder().addCallback(new SurfaceCallback());
        previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Bound to the main looper because DetectThread posts here from its own thread and this
        // handler touches views.
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                if (msg.what != R.id.detect_handler_result) {
                    return;
                }
                String cardNumber = (String) msg.obj;
                // Each message carries one recognized text line. Dropping every non-digit turns
                // 4111 2222 3333 into 411122223333, which is accepted, and 4111 2222 3333 4444
                // into a 16-digit string, which is rejected.
                cardNumber = cardNumber.replaceAll("\\D+", "");
                if (isValidCardNumber(cardNumber)) {
                    callButton.setEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        callButton.setBackgroundTintList(getResources().getColorStateList(R.color.color_call_button_enable, getTheme()));
                    } else {
                        callButton.setBackgroundTintList(getResources().getColorStateList(R.color.color_call_button_enable));
                    }
                    callButton.invalidate();
                    resultView.setText(cardNumber);
                } else {
                    // Keep an already valid number instead of overwriting it
                    if (!isValidCardNumber(resultView.getText().toString())) {
                        resultView.setText(cardNumber);
                    }
                }

            }
        };
    }

    /**
     * Call this only after the camera is open and layout has sized frameBase and the surface; a
     * zero surface width or height gives an infinite scale.
     */
    private void startDetection() {
        FrameLayout frm = findViewById(R.id.frameBase);
        int x = frm.getLeft();
        int y = frm.getTop();
        int w = frm.getWidth();
        int h = frm.getHeight();
        int cw = previewSurface.getWidth();
        int ch = previewSurface.getHeight();
        Camera.Parameters parameters = camera.getParameters();
        int previewWidth = parameters.getPreviewSize().width;
        int previewHeight = parameters.getPreviewSize().height;
        // Map the scan frame from view coordinates to the rotated preview image
        float xScale = (float) previewHeight / cw;
        float yScale = (float) previewWidth / ch;
        detectThread = new DetectThread(getApplicationContext(), resultHandler);
        // Both setters run before start(), so the detector thread sees these values without
        // further synchronization.
        detectThread.setPreviewSize(previewWidth, previewHeight, parameters.getPreviewFormat());
        detectThread.setCropRect((int) (x * xScale), (int) (y * yScale), (int) (w * xScale), (int) (h * yScale));
        detectThread.start();
    }

    /**
     * Asks for both permissions together whenever either is missing; 999 is the request code that
     * onRequestPermissionsResult matches.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA},
                    999);
        }
    }

    /**
     * Returns null if Camera.open throws or finds no back-facing camera. If configuring fails
     * after opening, the opened camera is returned with its default settings.
     */
    public Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters camParams = camera.getParameters();
            // NV21 is one of the formats YuvImage accepts, and DetectThread relies on that when
            // converting frames.
            camParams.setPreviewFormat(ImageFormat.NV21);
            camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            // Rotates only the on-screen preview; frames passed to the preview callback stay in
            // sensor orientation, which is why DetectThread rotates each bitmap itself.
            camera.setDisplayOrientation(90);
            camera.setParameters(camParams);
        } catch (Exception e) {
            // ignore
        }
        return camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                int cameraPermissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                // Without permission this returns and waits for onRequestPermissionsResult; with a
                // camera already open it returns, so the camera is not opened twice.
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED || camera != null) {
                    return;
                }
                camera = openCamera();
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(new PreviewFrameCallback());
                camera.startPreview();
                startDetection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops the detector first: cancelPending drops queued frames and quit ends its
            // looper. Nulling the field lets the next surfaceCreated start a fresh thread.
            if (detectThread != null) {
                detectThread.cancelPending();
                detectThread.quit();
                detectThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                // The preview callback is cleared before release, so no further frames reach
                // PreviewFrameCallback, which reads detectThread.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only CAMERA is checked here; CALL_PHONE is checked again each time dialPhone runs.
        switch (requestCode) {
            case 999: {
                int cameraPermissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                // Same guards as surfaceCreated; whichever of the two first runs with the
                // permission granted opens the camera.
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED || camera != null) {
                    return;
                }
                try {
                    camera = openCamera();
                    // Null when another app holds the camera.
                    if (camera == null) {
                        return;
                    }
                    camera.setPreviewDisplay(previewSurface.getHolder());
                    camera.setPreviewCallback(new PreviewFrameCallback());
                    camera.startPreview();
                    startDetection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    private class PreviewFrameCallback implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames arrive on the main looper because the camera was opened there. A null handler
            // means the detector thread has not yet run onLooperPrepared, and isReady is false
            // while a frame is being processed; in either case this frame is dropped rather than
            // queued.
            if (detectThread.getHandler() != null && detectThread.isReady()) {
                detectThread.getHandler().obtainMessage(R.id.detect_handler_data, data).sendToTarget();
            }
        }

    }

}
