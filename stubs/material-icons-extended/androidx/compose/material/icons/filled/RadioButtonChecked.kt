// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.ImageVector

/** A ring with a dot in its middle. */
val Icons.Filled.RadioButtonChecked: ImageVector
    get() = radioButtonChecked

private val radioButtonChecked by lazy {
    materialIcon(name = "Filled.RadioButtonChecked") {
        materialPath(pathFillType = PathFillType.EvenOdd) {
            for (radius in listOf(10f, 8f, 5f)) {
                moveTo(12f - radius, 12f)
                arcToRelative(radius, radius, 0f, true, true, 2 * radius, 0f)
                arcToRelative(radius, radius, 0f, true, true, -2 * radius, 0f)
                close()
            }
        }
    }
}
