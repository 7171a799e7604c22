package capture;

import com.google.zxing.Result;

/**
 * Stands for zxing-android-embedded's BarcodeResult (com.journeyapps.barcodescanner), whose
 * fields the library keeps protected: ZXing's decoded result and the camera frame it came from.
 */
public class BarcodeResult {
    public final Result mResult;
    public final SourceData sourceData;

    public BarcodeResult(Result mResult, SourceData sourceData) {
        this.mResult = mResult;
        this.sourceData = sourceData;
    }
}
