/*
 * Maps each camera index to its localized phrase for display.
 */
package com.dalrevo.facade.video

import com.dalrevo.facade.CameraPhrase

fun Camera.Index.label(): String =
    when (this) {
        Camera.Index.LeftOrMain ->
            CameraPhrase.LeftOrMain.localized
        Camera.Index.FPV ->
            CameraPhrase.FPV.localized
        Camera.Index.Right ->
            CameraPhrase.Right.localized
        Camera.Index.Up ->
            CameraPhrase.Up.localized
        Camera.Index.Port1 ->
            CameraPhrase.Port1.localized
    }
