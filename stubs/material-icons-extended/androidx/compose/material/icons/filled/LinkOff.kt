// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/** Two chain links apart, struck through. */
val Icons.Filled.LinkOff: ImageVector
    get() = linkOff

private val linkOff by lazy {
    materialIcon(name = "Filled.LinkOff") {
        materialPath {
            // Each link is drawn clockwise and its hole anticlockwise, so the hole stays empty
            // under the non-zero rule while the stroke across it stays filled.
            for (left in listOf(2f, 14f)) {
                moveTo(left, 9f)
                horizontalLineTo(left + 8f)
                verticalLineTo(15f)
                horizontalLineTo(left)
                close()
                moveTo(left + 2f, 11f)
                verticalLineTo(13f)
                horizontalLineTo(left + 6f)
                verticalLineTo(11f)
                close()
            }
            moveTo(4.4f, 3f)
            lineTo(21f, 19.6f)
            lineTo(19.6f, 21f)
            lineTo(3f, 4.4f)
            close()
        }
    }
}
