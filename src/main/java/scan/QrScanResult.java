package scan;

/**
 * What the QR scanner gives back: the scanned text, null when the scan was cancelled.
 */
public final class QrScanResult {
    public final String text;

    public QrScanResult(String text) {
        this.text = text;
    }
}
