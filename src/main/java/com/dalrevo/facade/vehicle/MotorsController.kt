/*
 * Declares an empty interface for components that control the motors.
 */
package com.dalrevo.facade.vehicle

interface MotorsController
