package com.dalrevo.facade.vehicle.route.tracking

data class AcceptanceRadius(val meters: Double) {

    companion object {

        // Extra fraction of the computed radius added as a safety margin
        private const val acceptanceRadiusBuffer = 0.5F

        /**
         * Radius is half the distance flown between two location fixes, plus 50%: 10 m/s at 5 Hz
         * gives 1.0 m, then 1.5 m.
         */
        fun resolve(horizontalSpeedToLastWaypoint: Double, locationFrequencyHz: Int): AcceptanceRadius {
            val acceptanceRadius = (horizontalSpeedToLastWaypoint / 2) / locationFrequencyHz
            return AcceptanceRadius(acceptanceRadius + (acceptanceRadiusBuffer * acceptanceRadius))
        }
    }
}
