package capture;

/**
 * Stands for zxing-android-embedded's RawImageData (com.journeyapps.barcodescanner), whose fields
 * the library keeps private: the bytes of a preview frame and its size in pixels.
 */
public class RawImageData {
    public final byte[] data;
    public final int width;
    public final int height;

    public RawImageData(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
