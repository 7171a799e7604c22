/*
 * Runs one of two jobs chosen by kind, with handler and param cast to the matching types, so a
 * caller must pair them correctly. Kind 0 writes an Sms back through its list source's DAO. Any
 * other kind turns a decoded barcode into an activity result intent: it optionally renders the
 * camera frame to a JPEG in the cache directory, copies the text, format and any metadata into
 * extras, sets the result and then finishes the capture screen.
 */
package app.sms;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import capture.BarcodeResult;
import capture.CaptureManager;
import capture.RawImageData;
import capture.ScanContext;
import capture.SourceData;

public final class ScanResultTask implements Runnable {

    /**
     * Chooses the branch in run: 0 updates an Sms, and every other value delivers a scan result.
     */
    public final int kind;
    public final Object handler;
    public final Object param;

    public ScanResultTask(int kind, Object handler, Object param) {
        this.kind = kind;
        this.handler = handler;
        this.param = param;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // For kind 0 the handler must be an SmsListSource whose DAO is built on the
                // database, since update casts the DAO's url field to RoomDatabase.
                final SmsListSource source = (SmsListSource) handler;
                final Sms sms = (Sms) param;
                // Runs an UPDATE OR ABORT matched on sms.id in its own transaction, on whatever
                // thread runs this task.
                source.dao.update(sms);
                return;
            default:
                final ScanContext scanContext = (ScanContext) handler;
                final BarcodeResult barcodeResult = (BarcodeResult) param;

                CaptureManager captureManager = scanContext.handler;
                Activity activity = captureManager.activity;

                String barcodeImagePath = null;
                // The frame is rendered to disk only when the capture manager asks for the image
                // path; otherwise the path stays null and no image extra is added.
                if (captureManager.returnBarcodeImagePath) {
                    SourceData frame = barcodeResult.sourceData;
                    RawImageData image = frame.data;
                    // The rectangle spans the whole frame, so the full preview is encoded rather
                    // than a crop.
                    Rect rect = new Rect(0, 0, image.width, image.height);
                    YuvImage yuvImage = new YuvImage(image.data, frame.imageFormat, image.width, image.height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // YuvImage can only encode to JPEG, so the frame goes through a quality-90
                    // JPEG that BitmapFactory then decodes.
                    yuvImage.compressToJpeg(rect, 90, baos);
                    byte[] rawImage = baos.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each side, so a 1920x1080 frame decodes to a
                    // 960x540 bitmap with a quarter of the pixels.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
                    // Rotation is applied after downsampling; for example, a rotation of 90 turns
                    // the 960x540 bitmap into 540x960.
                    if (frame.rotation != 0) {
                        Matrix transform = new Matrix();
                        transform.postRotate(frame.rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, false);
                    }
                    try {
                        // createTempFile adds a unique part to the name, so repeated scans do not
                        // overwrite each other's images.
                        File imageFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        barcodeImagePath = imageFile.getAbsolutePath();
                    } catch (IOException ioe) {
                        // On failure only a warning is logged; barcodeImagePath stays null, and
                        // the result is still delivered without the image extra.
                        Log.w("CaptureManager", "Unable to create temporary file and store bitmap! " + ioe);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // The extra keys follow the ZXing scan intent's SCAN_RESULT naming, so callers
                // read them by those names.
                intent.putExtra("SCAN_RESULT", barcodeResult.mResult.getText());
                Result scanResult = barcodeResult.mResult;
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult.getBarcodeFormat().toString());
                byte[] rawBytes = scanResult.getRawBytes();
                // Raw bytes are attached only when present and non-empty; a zero-length array is
                // dropped.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map<ResultMetadataType, Object> metadata = scanResult.getResultMetadata();
                // Each metadata entry is optional, and absent keys add no extra.
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
                    }
                    // The orientation is read as a Number and stored as an int extra.
                    Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String ecLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                    }
                    // Segments are numbered from 0 in iteration order, so two segments become
                    // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                    Iterable<byte[]> byteSegments = (Iterable<byte[]>) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        int i = 0;
                        for (byte[] byteSegment : byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment);
                            i++;
                        }
                    }
                }
                if (barcodeImagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeImagePath);
                }
                // The result is set before closeAndFinish so that it is attached when the activity
                // finishes.
                activity.setResult(Activity.RESULT_OK, intent);
                captureManager.closeAndFinish();
        }
    }
}
