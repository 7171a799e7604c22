package capture;

/**
 * Stands for zxing-android-embedded's SourceData (com.journeyapps.barcodescanner), whose fields
 * the library keeps private: one camera preview frame, its image format (an ImageFormat constant)
 * and the rotation of the camera in degrees.
 */
public class SourceData {
    public final RawImageData data;
    public final int imageFormat;
    public final int rotation;

    public SourceData(byte[] data, int dataWidth, int dataHeight, int imageFormat, int rotation) {
        this.data = new RawImageData(data, dataWidth, dataHeight);
        this.imageFormat = imageFormat;
        this.rotation = rotation;
    }
}
