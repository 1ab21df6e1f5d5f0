// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/** A video camera: a body with a lens cone on its right. */
val Icons.Filled.VideoCameraBack: ImageVector
    get() = videoCameraBack

private val videoCameraBack by lazy {
    materialIcon(name = "Filled.VideoCameraBack") {
        materialPath {
            moveTo(3f, 6f)
            horizontalLineTo(16f)
            verticalLineTo(10.5f)
            lineTo(21f, 7f)
            verticalLineTo(17f)
            lineTo(16f, 13.5f)
            verticalLineTo(18f)
            horizontalLineTo(3f)
            close()
        }
    }
}
