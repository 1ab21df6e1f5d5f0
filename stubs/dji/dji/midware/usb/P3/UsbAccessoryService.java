// Stand-in for UsbAccessoryService of the aircraft maker's Mobile SDK 4: here only its
// VideoStreamSource, which names the stream a codec decodes.
package dji.midware.usb.P3;

public class UsbAccessoryService {
    private UsbAccessoryService() {
    }

    public enum VideoStreamSource {
        Camera(0), Fpv(1), SecondaryCamera(2), Unknown(255);

        private final int index;

        VideoStreamSource(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
