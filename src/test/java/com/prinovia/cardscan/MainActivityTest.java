/*
 * Robolectric tests that drive MainActivity through permissions, surface callbacks, detection
 * results, clicks and key events, then check its views, the intents it starts, its toasts and the
 * camera shadow. The helpers share a pattern. start grants permissions before the activity is
 * built. surface plays the holder callbacks that open or release the camera. camera waits for the
 * detect thread before returning the open camera. read posts a detection result and runs the main
 * looper, so the activity has handled it before any assertion. MainActivity's private fields are
 * read by their declared names, so renaming one of those fields breaks these tests with
 * NoSuchFieldException.
 */
package com.prinovia.cardscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prinovia.cardscan.activity.MainActivity;
import com.prinovia.cardscan.detect.DetectThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Permissions are granted on the application before setup() runs create, start and resume, so
     * checks made then see them; with no arguments nothing is granted.
     */
    private static MainActivity start(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(MainActivity activity, String name) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private static void surface(MainActivity activity, boolean created) {
        // The fake holder never creates a real surface, so every registered callback is called by
        // hand to imitate the system creating or destroying it; surfaceChanged is never sent.
        SurfaceView view = activity.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /** The open camera, once the detect thread is ready for its frames. */
    private static Camera camera(MainActivity activity) throws Exception {
        DetectThread detect = field(activity, "detectThread");
        // Polls at most 100 times at 50 ms, about 5 s, then returns the camera field anyway, so a
        // thread that never becomes ready shows up as a later failed assertion. detectThread must
        // already be set, because getHandler is called on it.
        for (int i = 0; i < 100 && detect.getHandler() == null; i++) {
            Thread.sleep(50);
        }
        return field(activity, "camera");
    }

    /** A recognised line, as the detect thread hands it back. */
    private static void read(MainActivity activity, String line) throws Exception {
        Handler handler = field(activity, "resultHandler");
        // Uses the same message code and payload the activity's handler expects from detection;
        // the idle call delivers it on the main thread before returning.
        handler.obtainMessage(R.id.detect_handler_result, line).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_scan_result)).getText().toString();
    }

    private static Intent click(MainActivity activity, int id) {
        // Cleared first, so a null return means this click started nothing rather than returning
        // an earlier intent.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheScreenRequestsAnAdAndAsksForPermissions() {
        MainActivity activity = start();
        for (int id : new int[]{R.id.surface_view, R.id.frameBase, R.id.text_view_scan_result, R.id.fab_call,
                R.id.fab_check_balance, R.id.fab_check_promotion, R.id.img_btn_flash, R.id.text_view_flash_status,
                R.id.img_btn_setting}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.edit_text_card_number).getVisibility());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getRequest());
        assertFalse(activity.findViewById(R.id.fab_call).isEnabled());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        // The request must use code 999 and list CALL_PHONE before CAMERA, because both the code
        // and the order are compared.
        assertEquals(999, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));
    }

    /** Draws the text upright in the crop rectangle, turns it back as the camera sees it and encodes NV21. */
    private static byte[] cameraFrame(MainActivity activity, String text) {
        View frame = activity.findViewById(R.id.frameBase);
        View surface = activity.findViewById(R.id.surface_view);
        // Maps view coordinates onto the 480 by 640 upright image: for a 240-wide surface xScale
        // is 2, so a frame left edge of 30 becomes crop left 60.
        float xScale = 480f / surface.getWidth();
        float yScale = 640f / surface.getHeight();
        Rect crop = new Rect((int) (frame.getLeft() * xScale), (int) (frame.getTop() * yScale),
                (int) (frame.getRight() * xScale), (int) (frame.getBottom() * yScale));
        Bitmap upright = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // The size is set to 40 only to measure the text; width grows linearly with size, so the
        // next line picks the size that fills 80% of the crop width, capped at half its height. If
        // the text measures 400 at size 40 and the crop is 300 by 40, it gives min(20, 40·240/400
        // = 24) = 20.
        paint.setTextSize(40);
        paint.setTextSize(Math.min(crop.height() * 0.5f, 40 * crop.width() * 0.8f / paint.measureText(text)));
        // Starts 10% in from the left; putting the baseline a third of the text size below the
        // centre roughly centres the glyphs vertically.
        canvas.drawText(text, crop.left + crop.width() * 0.1f, crop.exactCenterY() + paint.getTextSize() / 3, paint);
        Matrix matrix = new Matrix();
        // Turning the 480 by 640 portrait image by -90 degrees gives a 640 by 480 landscape image,
        // the orientation in which the camera delivers frames.
        matrix.postRotate(-90);
        Bitmap turned = Bitmap.createBitmap(upright, 0, 0, 480, 640, matrix, true);
        int[] pixels = new int[640 * 480];
        // The stride of 640 matches the turned width, so pixels are read row by row in the order
        // the Y plane expects.
        turned.getPixels(pixels, 0, 640, 0, 0, 640, 480);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luma uses the 0.299/0.587/0.114 weights in integer thousandths: white gives
            // (299+587+114)·255/1000 = 255 and black gives 0.
            nv21[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
        }
        // The interleaved chroma plane follows the 307200 Y bytes and takes the remaining 153600.
        // Filling it with 128 means zero chroma, so the frame decodes back to grey text on white.
        Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
        return nv21;
    }

    @Test
    public void aScannedCardNumberFillsTheResultAndEnablesTheCallButton() throws Exception {
        MainActivity activity = start(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        surface(activity, true);
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        byte[] frame = cameraFrame(activity, "1234 5678 9012");
        // Detection runs on its own thread, and any single frame may yield no number, so the frame
        // is fed again up to 300 times with 100 ms waits. The main looper is run after each wait
        // so that a posted result reaches the view.
        for (int i = 0; i < 300 && !shown(activity).equals("123456789012"); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("123456789012", shown(activity));
        FloatingActionButton call = activity.findViewById(R.id.fab_call);
        assertTrue(call.isEnabled());
        // The enabled state is checked through the tint as well: its default colour must equal the
        // enabled call-button colour.
        assertEquals(activity.getResources().getColor(R.color.color_call_button_enable, null),
                call.getBackgroundTintList().getDefaultColor());
        // Destroying the surface releases the camera and stops the detect thread, so neither
        // outlives the test.
        surface(activity, false);
    }

    @Test
    public void thePermissionAnswerOpensTheCameraOnlyWithCameraGranted() throws Exception {
        MainActivity activity = start(Manifest.permission.CALL_PHONE);
        // Only CALL_PHONE is granted, so the denied answer must leave no camera open.
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(field(activity, "camera"));
        // Granted before the matching answer, so any permission check the activity makes agrees
        // with the result it is handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // No surface callback runs in this test; the granted answer alone is expected to open a
        // previewing camera and start detection.
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        assertNotNull(field(activity, "detectThread"));
        surface(activity, false);
    }

    /** Camera.open as it fails while another app holds the camera. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void aCameraHeldByAnotherAppOpensNoPreview() throws Exception {
        MainActivity activity = start(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission answer and the surface creation both try to open the camera. Both fields
        // staying null shows that the failure reaches neither the camera nor the detect thread,
        // and the test fails if the exception escapes.
        surface(activity, true);
        assertNull(field(activity, "camera"));
        assertNull(field(activity, "detectThread"));
    }

    @Test
    public void onlyTwelveToFifteenDigitsAreValidAndAValidNumberIsKept() throws Exception {
        MainActivity activity = start();
        View call = activity.findViewById(R.id.fab_call);
        // Eleven digits are still shown but leave the call button disabled.
        read(activity, "12345678901");
        assertEquals("12345678901", shown(activity));
        assertFalse(call.isEnabled());
        // Separators are stripped before counting, so this line becomes the 12-digit number and
        // enables the call button.
        read(activity, "1234-5678 9012");
        assertEquals("123456789012", shown(activity));
        assertTrue(call.isEnabled());
        // Sixteen digits and the four-digit line are both rejected, so the last valid number stays
        // shown.
        read(activity, "1234567890123456");
        read(activity, "12 34");
        assertEquals("123456789012", shown(activity));
        // Fifteen digits is the upper bound and still replaces the shown number.
        read(activity, "123456789012345");
        assertEquals("123456789012345", shown(activity));
    }

    @Test
    public void editingCopiesEachKeyAndEnterOrBackEndsIt() throws Exception {
        MainActivity activity = start();
        read(activity, "123456789012");
        TextView result = activity.findViewById(R.id.text_view_scan_result);
        EditText edit = activity.findViewById(R.id.edit_text_card_number);
        // Clicking the result swaps it for the edit field, which gets a copy of the number and the
        // focus.
        result.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        assertEquals("123456789012", edit.getText().toString());
        assertTrue(edit.hasFocus());
        edit.setText("1234567");
        // Setting the text alone copies nothing; a key press makes the field's text appear in the
        // result while editing stays open.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        assertEquals("1234567", shown(activity));
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.GONE, edit.getVisibility());
        result.performClick();
        // The Back press alone keeps editing open; only the release of Back ends it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void topUpDialsAValidNumberAndRejectsAnInvalidOne() throws Exception {
        MainActivity activity = start(Manifest.permission.CALL_PHONE);
        read(activity, "123456789012");
        Intent intent = click(activity, R.id.fab_call);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // A valid number is dialled as ACTION_CALL with the number wrapped between *100* and #.
        assertEquals("*100*123456789012#", intent.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.text_view_scan_result).performClick();
        EditText edit = activity.findViewById(R.id.edit_text_card_number);
        edit.setText("12345");
        // Enter commits the five-digit text, so the next click starts nothing and shows a centred
        // invalid-number toast instead.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(click(activity, R.id.fab_call));
        assertEquals(activity.getString(R.string.toast_invalid_card_number), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void noCallStartsWithoutCallPhone() throws Exception {
        MainActivity activity = start();
        read(activity, "123456789012");
        // Without CALL_PHONE the click starts nothing, even for a valid number.
        assertNull(click(activity, R.id.fab_call));
    }

    @Test
    public void balanceAndPromotionsDialTheirCodes() {
        MainActivity activity = start(Manifest.permission.CALL_PHONE);
        // Balance and promotions need no scanned number; each dials its own fixed code.
        assertEquals("*101#", click(activity, R.id.fab_check_balance).getData().getSchemeSpecificPart());
        Intent intent = click(activity, R.id.fab_check_promotion);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("*102#", intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void flashTogglesTheTorchTheIconAndTheLabel() throws Exception {
        MainActivity activity = start(Manifest.permission.CAMERA);
        ImageButton flash = activity.findViewById(R.id.img_btn_flash);
        TextView label = activity.findViewById(R.id.text_view_flash_status);
        // No camera is open before the surface exists.
        click(activity, R.id.img_btn_flash);
        // With no camera the click leaves the label reading off.
        assertEquals(activity.getString(R.string.text_flash_off), label.getText().toString());
        surface(activity, true);
        Camera camera = camera(activity);
        click(activity, R.id.img_btn_flash);
        // The flash mode is read back from the camera's parameters, so the click must both set the
        // mode and apply it to the camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.text_flash_on), label.getText().toString());
        click(activity, R.id.img_btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.text_flash_off), label.getText().toString());
        surface(activity, false);
    }

    @Test
    public void infoOpensTheHomePage() {
        // No permissions are needed to open the home page.
        Intent intent = click(start(), R.id.img_btn_setting);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app.example/home", intent.getDataString());
    }

    @Test
    public void leavingStopsDetectionAndReleasesTheCamera() throws Exception {
        MainActivity activity = start(Manifest.permission.CAMERA);
        surface(activity, true);
        Camera camera = camera(activity);
        Thread detect = field(activity, "detectThread");
        // Destroying the surface must stop the preview, release the camera and clear the field.
        // The join below waits up to 5 s for the detect thread to end on its own.
        surface(activity, false);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(field(activity, "detectThread"));
        detect.join(5000);
        assertFalse(detect.isAlive());
    }
}
