package z3;

import android.app.Activity;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Stands for the shrunk zxing-android-embedded CaptureManager
 * (com.journeyapps.barcodescanner.CaptureManager) as the capture screen's dialogs see it: the
 * library keeps its activity private, and `a` is that activity, which the dialogs finish.
 */
public class i_2 extends com.journeyapps.barcodescanner.CaptureManager {
    public final Activity a;

    public i_2(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.a = activity;
    }
}
