// Stand-in for AirLinkKey of the aircraft maker's Mobile SDK 4: names a value of the air link (the aircraft-to-controller radio link). Each key-name constant holds its own name.
package dji.keysdk;

public final class AirLinkKey extends DJIKey {
    public static final String UPLINK_SIGNAL_QUALITY = "UPLINK_SIGNAL_QUALITY";
    public static final String DOWNLINK_SIGNAL_QUALITY = "DOWNLINK_SIGNAL_QUALITY";
    public static final String CHANNEL_INTERFERENCE = "CHANNEL_INTERFERENCE";
    public static final String CHANNEL_NUMBER = "CHANNEL_NUMBER";
    public static final String AVAILABLE_CHANNEL_NUMBERS = "AVAILABLE_CHANNEL_NUMBERS";
    public static final String DYNAMIC_DATA_RATE = "DYNAMIC_DATA_RATE";
    public static final String FREQUENCY_POINT_INDEX_VALID_RANGE = "FREQUENCY_POINT_INDEX_VALID_RANGE";
    public static final String WARNING_MESSAGES = "WARNING_MESSAGES";
    public static final String OCUSYNC_SUPPORTED_FREQUENCY_BANDS = "OCUSYNC_SUPPORTED_FREQUENCY_BANDS";
    public static final String HD_DIST_OFFSET = "HD_DIST_OFFSET";
    public static final String HD_OFFSET_PARAM_VALUES = "HD_OFFSET_PARAM_VALUES";
    public static final String SDR_INTERFERENCE = "SDR_INTERFERENCE";
    public static final String IS_5_DOT_7_G_SUPPORTED = "IS_5_DOT_7_G_SUPPORTED";
    public static final String IS_1_DOT_4_G_SUPPORTED = "IS_1_DOT_4_G_SUPPORTED";
    public static final String OCUSYNC_VIDEO_CAMERAS = "OCUSYNC_VIDEO_CAMERAS";
    public static final String OTHER_ROLE_VIDEO_CAMERAS = "OTHER_ROLE_VIDEO_CAMERAS";
    public static final String BANDWIDTH_ALLOCATION_FOR_PRIMARY_VIDEO = "BANDWIDTH_ALLOCATION_FOR_PRIMARY_VIDEO";
    public static final String LEFT_CAMERA_TYPE = "LEFT_CAMERA_TYPE";
    public static final String RIGHT_CAMERA_TYPE = "RIGHT_CAMERA_TYPE";
    public static final String TOP_CAMERA_TYPE = "TOP_CAMERA_TYPE";
    public static final String FPV_CAMERA_TYPE = "FPV_CAMERA_TYPE";
    public static final String PRIMARY_VIDEO_FEED_PHYSICAL_SOURCE = "PRIMARY_VIDEO_FEED_PHYSICAL_SOURCE";
    public static final String SECONDARY_VIDEO_FEED_PHYSICAL_SOURCE = "SECONDARY_VIDEO_FEED_PHYSICAL_SOURCE";
    public static final String AVAILABLE_CAMERA_VIDEO_STREAMS = "AVAILABLE_CAMERA_VIDEO_STREAMS";
    public static final String PRIMARY_VIDEO_PRIORITY = "PRIMARY_VIDEO_PRIORITY";
    public static final String AIRCRAFT_ANTENNA_RSSI = "AIRCRAFT_ANTENNA_RSSI";
    public static final String REMOTE_CONTROLLER_ANTENNA_RSSI = "REMOTE_CONTROLLER_ANTENNA_RSSI";
    public static final String LB_FREQUENCY_BAND = "LB_FREQUENCY_BAND";
    public static final String BANDWIDTH_ALLOCATION_FOR_LEFT_CAMERA = "BANDWIDTH_ALLOCATION_FOR_LEFT_CAMERA";

    private AirLinkKey(String component, String subComponent, int index, String param) {
        super(component, subComponent, index, param);
    }

    public static AirLinkKey create(String param) {
        return new AirLinkKey("AirLink", null, 0, param);
    }

    public static AirLinkKey createWiFiLinkKey(String param) {
        return new AirLinkKey("AirLink", "WiFiLink", 0, param);
    }

    public static AirLinkKey createLightbridgeLinkKey(String param) {
        return new AirLinkKey("AirLink", "LightbridgeLink", 0, param);
    }

    public static AirLinkKey createOcuSyncLinkKey(String param) {
        return new AirLinkKey("AirLink", "OcuSyncLink", 0, param);
    }
}
