package wpml.mapping;

/**
 * 转弯模式 waypointTurnType
 */
public enum WaypointTurnType {
    /**
     * 到点停再转弯
     */
    STOP_AND_TURN,

    /**
     * 协调转弯，不过点，提前转弯
     */
    STRAIGHT,

    /**
     * 曲线飞行
     */
    SPLINE,

    /**
     * 无对应的 waypointTurnMode
     */
    BANK_TURN;
}
