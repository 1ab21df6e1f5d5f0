// Stand-in for DJIError of the aircraft maker's Mobile SDK 4: an error with a code and a
// description, handed to completion callbacks (a null error means success).
package dji.common.error;

public class DJIError {
    public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed", 1);
    public static final DJIError COMMON_PARAM_ILLEGAL = new DJIError("Param Illegal", 2);
    public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported", 3);
    public static final DJIError COMMON_DISCONNECTED = new DJIError("Disconnected", 4);

    private final int errorCode;
    private String description;

    protected DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
