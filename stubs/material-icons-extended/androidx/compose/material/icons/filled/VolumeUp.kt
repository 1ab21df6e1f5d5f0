// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/** A speaker with two sound bars. */
val Icons.Filled.VolumeUp: ImageVector
    get() = volumeUp

private val volumeUp by lazy {
    materialIcon(name = "Filled.VolumeUp") {
        materialPath {
            moveTo(3f, 9f)
            horizontalLineTo(7f)
            lineTo(12f, 4f)
            verticalLineTo(20f)
            lineTo(7f, 15f)
            horizontalLineTo(3f)
            close()
            moveTo(14f, 8f)
            horizontalLineTo(16f)
            verticalLineTo(16f)
            horizontalLineTo(14f)
            close()
            moveTo(18f, 5f)
            horizontalLineTo(20f)
            verticalLineTo(19f)
            horizontalLineTo(18f)
            close()
        }
    }
}
