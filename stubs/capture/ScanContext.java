package capture;

/**
 * Stands for the barcode callback of zxing-android-embedded's CaptureManager (an inner class of
 * com.journeyapps.barcodescanner.CaptureManager): `handler` is the capture manager it reports to.
 */
public final class ScanContext {
    public final CaptureManager handler;

    public ScanContext(CaptureManager handler) {
        this.handler = handler;
    }
}
