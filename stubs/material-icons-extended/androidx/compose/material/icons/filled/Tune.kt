// Stand-in for the icon of this name in androidx.compose.material:material-icons-extended (not
// served here): a plain shape of our own with the same name, size and receiver, drawn with the
// icons-core builders.
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

/** Three slider bars, each with a knob. */
val Icons.Filled.Tune: ImageVector
    get() = tune

private val tune by lazy {
    materialIcon(name = "Filled.Tune") {
        materialPath {
            for ((y, knobX) in listOf(6f to 15f, 12f to 7f, 18f to 12f)) {
                moveTo(3f, y - 1f)
                horizontalLineTo(21f)
                verticalLineTo(y + 1f)
                horizontalLineTo(3f)
                close()
                moveTo(knobX, y - 3f)
                horizontalLineTo(knobX + 2f)
                verticalLineTo(y + 3f)
                horizontalLineTo(knobX)
                close()
            }
        }
    }
}
