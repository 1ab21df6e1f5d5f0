// Stand-in for VideoFeeder of the aircraft maker's Mobile SDK 4: the aircraft's two video feeds.
// While the aircraft is connected the primary feed carries the main camera and the secondary one
// the FPV camera, and each feed sends its data listeners a small encoded frame ten times a second.
package dji.sdk.camera;

import dji.common.airlink.PhysicalSource;
import dji.keysdk.ProductKey;
import dji.stub.SimulatedAircraft;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class VideoFeeder {
    private static VideoFeeder instance;

    public static synchronized VideoFeeder getInstance() {
        if (instance == null) instance = new Feeder();
        return instance;
    }

    public abstract VideoFeed getPrimaryVideoFeed();

    public abstract VideoFeed getSecondaryVideoFeed();

    public abstract void addPhysicalSourceListener(PhysicalSourceListener listener);

    public abstract void removePhysicalSourceListener(PhysicalSourceListener listener);

    public interface PhysicalSourceListener {
        void onChange(VideoFeed feed, PhysicalSource source);
    }

    public interface VideoDataListener {
        void onReceive(byte[] data, int size);
    }

    public interface VideoFeed {
        PhysicalSource getVideoSource();

        boolean addVideoDataListener(VideoDataListener listener);

        boolean addVideoDataListener(VideoDataListener listener, boolean enableCache);

        boolean removeVideoDataListener(VideoDataListener listener);
    }

    private static final class Feed implements VideoFeed {
        private final PhysicalSource connectedSource;
        private final CopyOnWriteArrayList<VideoDataListener> listeners = new CopyOnWriteArrayList<>();

        Feed(PhysicalSource connectedSource) {
            this.connectedSource = connectedSource;
        }

        @Override
        public PhysicalSource getVideoSource() {
            return SimulatedAircraft.get().isConnected() ? connectedSource : PhysicalSource.UNKNOWN;
        }

        @Override
        public boolean addVideoDataListener(VideoDataListener listener) {
            return listeners.addIfAbsent(listener);
        }

        @Override
        public boolean addVideoDataListener(VideoDataListener listener, boolean enableCache) {
            return addVideoDataListener(listener);
        }

        @Override
        public boolean removeVideoDataListener(VideoDataListener listener) {
            return listeners.remove(listener);
        }

        /** Sends the frame with this number: the source and the number, 8 bytes. */
        void send(int frame) {
            // The SDK's feeds pass their listeners the encoded video stream from the aircraft's
            // cameras, but this stub passes each listener its own copy of a made-up 8-byte packet.
            byte[] data = ByteBuffer.allocate(8).putInt(connectedSource.ordinal()).putInt(frame).array();
            for (VideoDataListener listener : listeners) {
                listener.onReceive(data.clone(), data.length);
            }
        }
    }

    private static final class Feeder extends VideoFeeder {
        private final Feed primary = new Feed(PhysicalSource.MAIN_CAM);
        private final Feed secondary = new Feed(PhysicalSource.FPV_CAM);
        private final CopyOnWriteArrayList<PhysicalSourceListener> sourceListeners = new CopyOnWriteArrayList<>();
        private int frame;

        Feeder() {
            SimulatedAircraft.get().addListener(ProductKey.create(ProductKey.CONNECTION), (oldValue, newValue) -> {
                for (PhysicalSourceListener listener : sourceListeners) {
                    tellSources(listener);
                }
            });
            ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "simulated-video-feed");
                thread.setDaemon(true);
                return thread;
            });
            sender.scheduleAtFixedRate(this::sendFrame, 100, 100, TimeUnit.MILLISECONDS);
        }

        private void sendFrame() {
            if (!SimulatedAircraft.get().isConnected()) return;
            frame++;
            primary.send(frame);
            secondary.send(frame);
        }

        @Override
        public VideoFeed getPrimaryVideoFeed() {
            return primary;
        }

        @Override
        public VideoFeed getSecondaryVideoFeed() {
            return secondary;
        }

        /** Adds the listener and tells it the feeds' current sources. */
        @Override
        public void addPhysicalSourceListener(PhysicalSourceListener listener) {
            if (sourceListeners.addIfAbsent(listener)) tellSources(listener);
        }

        @Override
        public void removePhysicalSourceListener(PhysicalSourceListener listener) {
            sourceListeners.remove(listener);
        }

        private void tellSources(PhysicalSourceListener listener) {
            listener.onChange(primary, primary.getVideoSource());
            listener.onChange(secondary, secondary.getVideoSource());
        }
    }
}
