// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.ImageVector

/** A disc with an exclamation mark cut out of it. */
val Icons.Filled.Error: ImageVector
    get() = error

private val error by lazy {
    materialIcon(name = "Filled.Error") {
        materialPath(pathFillType = PathFillType.EvenOdd) {
            moveTo(2f, 12f)
            arcToRelative(10f, 10f, 0f, true, true, 20f, 0f)
            arcToRelative(10f, 10f, 0f, true, true, -20f, 0f)
            close()
            moveTo(11f, 6f)
            horizontalLineTo(13f)
            verticalLineTo(14f)
            horizontalLineTo(11f)
            close()
            moveTo(11f, 16f)
            horizontalLineTo(13f)
            verticalLineTo(18f)
            horizontalLineTo(11f)
            close()
        }
    }
}
