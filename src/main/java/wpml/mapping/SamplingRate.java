/*
 * Eight sampling rates held as int keys; getKey boxes the value to Integer, and the map turns a
 * parsed integer back into its constant.
 */
package wpml.mapping;

import java.util.HashMap;
import java.util.Map;

import wpml.utils.IntegerWpmlEnum;

/**
 * samplingRate 激光点云采样率
 */
public enum SamplingRate implements IntegerWpmlEnum {
    RATE_60K(60000),
    RATE_80K(80000),
    RATE_100K(100000),
    RATE_120K(120000),
    RATE_160K(160000),
    RATE_180K(180000),
    RATE_240K(240000),
    RATE_350K(350000);

    private final int wpmlValue;

    /**
     * An exact match is required: map.get(120000) returns RATE_120K, but 100001 returns null, with
     * no rounding to the nearest rate.
     */
    public static final Map<Integer, SamplingRate> map = new HashMap<>();

    static {
        for (SamplingRate rate : SamplingRate.values()) {
            map.put(rate.wpmlValue, rate);
        }
    }

    SamplingRate(int wpmlValue) {
        this.wpmlValue = wpmlValue;
    }

    @Override
    public Integer getKey() {
        return wpmlValue;
    }
}
