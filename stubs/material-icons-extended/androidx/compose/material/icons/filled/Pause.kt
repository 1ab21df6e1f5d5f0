// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/** Two upright bars. */
val Icons.Filled.Pause: ImageVector
    get() = pause

private val pause by lazy {
    materialIcon(name = "Filled.Pause") {
        materialPath {
            moveTo(6f, 5f)
            horizontalLineTo(10f)
            verticalLineTo(19f)
            horizontalLineTo(6f)
            close()
            moveTo(14f, 5f)
            horizontalLineTo(18f)
            verticalLineTo(19f)
            horizontalLineTo(14f)
            close()
        }
    }
}
