/*
 * Base type for the app's widgets: each subclass supplies its kind, whether it can go fullscreen,
 * and both a full and a compact drawing. CompactWidgetContainer wraps a widget's compact content
 * in a Box. When that widget can go fullscreen, tapping the box tells the shared WidgetsViewModel
 * which container slot to make master.
 */
package com.dalrevo.companion.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

abstract class Widget : Comparable<Widget> {

    abstract val kind: Kind
    abstract val canBeFullscreen: Boolean

    abstract fun onSizeChanged()

    @Composable
    abstract fun Draw(modifier: Modifier)

    @Composable
    abstract fun DrawCompactContent(modifier: Modifier)

    /**
     * The default viewModel() resolves from the nearest ViewModelStoreOwner, so containers under
     * one owner share the same model.
     */
    @Composable
    internal fun CompactWidgetContainer(
        modifier: Modifier = Modifier,
        widget: Widget,
        container: CompactWidgetContainer,
        model: WidgetsViewModel = viewModel(),
    ) {
        // Because of then, the caller's modifiers come first and the clickable is added after
        // them.
        val containerModifier = modifier.then(
            // clicking a compact widget that can go fullscreen makes it the master
            if (widget.canBeFullscreen) Modifier.clickable {
                model.changeMaster(container)
            } else Modifier
        )

        Box(containerModifier, contentAlignment = Alignment.TopStart) {
            widget.DrawCompactContent(Modifier.fillMaxSize())
        }
    }

    /**
     * Priorities run 0 to 5 in declaration order, with Map lowest.
     */
    enum class Kind(
        val priority: Int
    ) {
        Map(0),
        Camera(1),
        FPV(2),
        SkyhubSensor(3),
        Skyhub(4),
        LiveStream(5)
    }
}
