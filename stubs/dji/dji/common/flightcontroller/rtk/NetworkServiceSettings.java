// Stand-in for NetworkServiceSettings of the aircraft maker's Mobile SDK 4: the caster, account and
// mount point of a custom network RTK (NTRIP) service.
package dji.common.flightcontroller.rtk;

public class NetworkServiceSettings {
    private String serverAddress;
    private int port;
    private String userName;
    private String password;
    private String mountPoint;

    public NetworkServiceSettings() {
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    /** A caster address, a port and a mount point are given. */
    public boolean isValid() {
        return serverAddress != null && !serverAddress.isEmpty() && port > 0 && port <= 65535
                && mountPoint != null && !mountPoint.isEmpty();
    }

    public static final class Builder {
        private final NetworkServiceSettings settings = new NetworkServiceSettings();

        public Builder ip(String ip) {
            settings.serverAddress = ip;
            return this;
        }

        public Builder port(int port) {
            settings.port = port;
            return this;
        }

        public Builder userName(String userName) {
            settings.userName = userName;
            return this;
        }

        public Builder password(String password) {
            settings.password = password;
            return this;
        }

        public Builder mountPoint(String mountPoint) {
            settings.mountPoint = mountPoint;
            return this;
        }

        public NetworkServiceSettings build() {
            NetworkServiceSettings copy = new NetworkServiceSettings();
            copy.serverAddress = settings.serverAddress;
            copy.port = settings.port;
            copy.userName = settings.userName;
            copy.password = settings.password;
            copy.mountPoint = settings.mountPoint;
            return copy;
        }
    }
}
