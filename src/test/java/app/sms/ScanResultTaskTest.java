/*
 * Checks how a finished scan is handed back to the calling screen and how the capture screen's
 * dialog listeners close it. ScanResultTask puts the decoded text, format, raw bytes and chosen
 * metadata into the result Intent with RESULT_OK and finishes the activity, and each dialog
 * listener also finishes it.
 */
package app.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.ui.handlers.DialogActionListener;
import app.ui.handlers.DialogCancelListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import capture.BarcodeResult;
import capture.CaptureManager;
import capture.ScanContext;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTaskTest {
    /** A decoded code goes back with its format, bytes and metadata; the capture screen closes. */
    @Test
    public void returnsResultAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureManager manager = new CaptureManager(activity, new DecoratedBarcodeView(activity));
        // Result points are null; two byte segments are added so the extra name of the second one
        // can be checked.
        Result result = new Result("12345@6789", new byte[] {1, 2}, null, BarcodeFormat.QR_CODE);
        result.putMetadata(ResultMetadataType.ORIENTATION, 90);
        result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, "M");
        result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, Arrays.asList(new byte[] {3}, new byte[] {4}));
        // The BarcodeResult gets null as its second value, and the result Intent is then expected
        // to carry no image path extra.
        new ScanResultTask(1, new ScanContext(manager), new BarcodeResult(result, null)).run();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("12345@6789", data.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", data.getStringExtra("SCAN_RESULT_FORMAT"));
        assertArrayEquals(new byte[] {1, 2}, data.getByteArrayExtra("SCAN_RESULT_BYTES"));
        assertEquals(90, data.getIntExtra("SCAN_RESULT_ORIENTATION", 0));
        assertEquals("M", data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL"));
        // Segment extras are numbered from 0, so the second segment {4} sits under the suffix _1.
        assertArrayEquals(new byte[] {4}, data.getByteArrayExtra("SCAN_RESULT_BYTE_SEGMENTS_1"));
        assertFalse(data.hasExtra("SCAN_RESULT_IMAGE_PATH"));
        assertTrue(activity.isFinishing());
    }

    /** The capture screen's error dialog closes the screen, answered or cancelled. */
    @Test
    public void captureDialogsCloseTheScreen() {
        // Kind 0 answers the dialog and kind 1 cancels it; each pass builds a fresh activity so
        // one pass's finish cannot satisfy the other's check.
        for (int kind = 0; kind < 2; kind++) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CaptureManager manager = new CaptureManager(activity, new DecoratedBarcodeView(activity));
            if (kind == 0) new DialogActionListener(2, manager).onClick(new AlertDialog.Builder(activity).create(), 0);
            else new DialogCancelListener(1, manager).onCancel(new AlertDialog.Builder(activity).create());
            assertTrue(activity.isFinishing());
        }
    }
}
