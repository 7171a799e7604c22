package capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Stands for zxing-android-embedded's CaptureManager (com.journeyapps.barcodescanner) as the
 * result task and the capture screen's dialogs see it. The library keeps the capture activity and
 * the flag that asks for the barcode image private, and closeAndFinish() protected: they are kept
 * here and handed on.
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {
    public final Activity activity;
    public boolean returnBarcodeImagePath;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.activity = activity;
    }

    /**
     * The scan intent asks for the barcode image as it does in the library.
     */
    @Override
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        super.initializeFromIntent(intent, savedInstanceState);
        if (intent != null) {
            returnBarcodeImagePath = intent.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false);
        }
    }

    /**
     * Stops the camera and finishes the capture activity once the camera is closed.
     */
    @Override
    public void closeAndFinish() {
        super.closeAndFinish();
    }
}
