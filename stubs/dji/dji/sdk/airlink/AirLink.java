// Stand-in for AirLink of the aircraft maker's Mobile SDK 4: the radio link between aircraft and
// remote controller; the simulated aircraft has the link kind that isOcuSyncLinkSupported names.
package dji.sdk.airlink;

import dji.sdk.base.BaseComponent;

public class AirLink extends BaseComponent {
    public boolean isLightbridgeLinkSupported() {
        return false;
    }

    public boolean isWiFiLinkSupported() {
        return false;
    }

    public boolean isOcuSyncLinkSupported() {
        return true;
    }
}
