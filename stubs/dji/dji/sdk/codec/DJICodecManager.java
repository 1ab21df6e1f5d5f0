// Stand-in for DJICodecManager of the aircraft maker's Mobile SDK 4: decodes a video feed for a
// view. Each frame it is given turns into a plain frame of the view's size (a flat grey picture),
// which getBitmap hands out.
package dji.sdk.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import dji.midware.usb.P3.UsbAccessoryService;

public class DJICodecManager {
    private static final int FRAME_COLOR = 0xFF404040;

    private final int width;
    private final int height;
    private Bitmap frame;
    private int decodedFrames;
    private boolean destroyed;

    public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public DJICodecManager(Context context, Object surface, int width, int height,
                           UsbAccessoryService.VideoStreamSource source) {
        this(context, (SurfaceTexture) null, width, height);
    }

    public void sendDataToDecoder(byte[] data, int size) {
        if (data == null || size <= 0) return;
        synchronized (this) {
            if (destroyed) return;
            decodedFrames++;
        }
    }

    /** Decodes data of the stream with the given index (see VideoStreamSource#getIndex). */
    public void sendDataToDecoder(byte[] data, int size, int streamIndex) {
        sendDataToDecoder(data, size);
    }

    /** Hands out the last decoded frame; nothing while no frame has been decoded. */
    public void getBitmap(OnGetBitmapListener listener) {
        Bitmap bitmap;
        synchronized (this) {
            if (decodedFrames == 0) return;
            if (frame == null) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(FRAME_COLOR);
            }
            bitmap = frame;
        }
        listener.onGetBitmap(bitmap);
    }

    /** Clears the picture; the next decoded frame paints it again. */
    public synchronized void cleanSurface() {
        decodedFrames = 0;
        frame = null;
    }

    /** Releases the decoder: frames sent afterwards are dropped. */
    public synchronized boolean destroyCodec() {
        destroyed = true;
        cleanSurface();
        return true;
    }

    public interface OnGetBitmapListener {
        void onGetBitmap(Bitmap bitmap);
    }
}
