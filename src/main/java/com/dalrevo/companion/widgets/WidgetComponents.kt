/*
 * Draws a master widget and two compact-widget carousels, all fed by a shared WidgetsViewModel.
 * Each compact container filters the view model's widget list to leave out the widget the other
 * container is showing. It orders the rest with CompactWidgetPaging on a pager with a very large
 * page count, then reports its visible widget back through setPrimary or setSecondary. That report
 * changes what the other container leaves out. Focus requests scroll the targeted container to a
 * widget and are then consumed, and a dots indicator above each carousel marks both selections in
 * the full list.
 */
package com.dalrevo.companion.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrevo.companion.ui.components.DotsRowIndicator
import com.dalrevo.companion.ui.components.HorizontalCarousel
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

@Composable
fun MasterWidget(modifier: Modifier = Modifier) {
  val viewModel: WidgetsViewModel = viewModel()
  val uiState by viewModel.uiState.collectAsState()
  // Draw runs with the master widget as receiver. Its state comes from uiState, while the compact
  // containers read actualUiState.
  with(uiState.masterWidget) {
    Draw(modifier)
  }
}

@Composable
fun PrimaryCompactWidget(modifier: Modifier = Modifier) {
  CompactWidget(modifier, CompactWidgetContainer.Primary)
}

@Composable
fun SecondaryCompactWidget(modifier: Modifier = Modifier) {
  CompactWidget(modifier, CompactWidgetContainer.Secondary)
}

@Composable
private fun CompactWidget(modifier: Modifier = Modifier, container: CompactWidgetContainer, model: WidgetsViewModel = viewModel()) {
  val viewModel: WidgetsViewModel = model
  val compactWidgetState by viewModel.actualUiState.collectAsState()
  val allCompactWidgets = compactWidgetState.compactWidgetState.all
  Timber.d("All compact widgets list: ${allCompactWidgets.map { it.kind }}")
  // A widget requested for focus is shown only in the container the request targets,
  // even if it is the primary/secondary of the other container.
  val focusRequest by viewModel.focusRequest.collectAsState()
  val focusWidget = focusRequest?.widget
  val widgetInFocus = focusRequest?.container == container
  // For Primary, the secondary is excluded only when it differs from primary, so a widget held by
  // both stays in this carousel. The Secondary case reads primary from the current state value
  // rather than from the collected state.
  val noninteractedWidget = when (container) {
    CompactWidgetContainer.Primary -> compactWidgetState.compactWidgetState.secondary
      .takeIf { it != compactWidgetState.compactWidgetState.primary }
    CompactWidgetContainer.Secondary -> viewModel.actualUiState.value.compactWidgetState.primary
  }
  val availableCarouselWidgets = allCompactWidgets.filter {
    // The focused widget is kept only in the container the request names. Every other widget is
    // kept unless it is the one excluded above.
    if (focusWidget != null && it == focusWidget) widgetInFocus else it != noninteractedWidget
  }
  // With nothing to show, the container draws nothing and reports no selection.
  if (availableCarouselWidgets.isEmpty()) return
  Timber.d("Draw widgets in the ${container.name} container: ${availableCarouselWidgets.map { it.kind }}")
  // Start the pager near the middle of a very large page sequence.
  val startPage = 1073741823 -
      CompactWidgetPaging.indexOnPage(1073741823, availableCarouselWidgets.size)
  // A page count of Int.MAX_VALUE leaves room to swipe far in both directions from startPage.
  val pagerState = rememberPagerState(initialPage = startPage) { Int.MAX_VALUE }
  // Holds the previous ordering across recompositions so alignToPage can take it into account. The
  // also below overwrites it on every composition.
  val chosen = remember { AtomicReference<List<Widget>>(emptyList()) }
  val interacted = when (container) {
    CompactWidgetContainer.Primary -> compactWidgetState.compactWidgetState.primary
    CompactWidgetContainer.Secondary -> compactWidgetState.compactWidgetState.secondary
  }
  // Keyed on the filtered list, so the widgets are reordered only when that list changes, not on
  // every swipe.
  val orderedWidgets = remember(availableCarouselWidgets) {
    CompactWidgetPaging.alignToPage(
      availableCarouselWidgets, interacted, chosen.get(), pagerState.currentPage
    )
  }.also { chosen.set(it) }
  val visibleIndex = CompactWidgetPaging.indexOnPage(pagerState.currentPage, orderedWidgets.size)
  // Runs on every composition and publishes the widget on the current page as this container's
  // selection. That value feeds the other container's filter and both indicators.
  when (container) {
    CompactWidgetContainer.Primary -> viewModel.setPrimary(orderedWidgets[visibleIndex])
    CompactWidgetContainer.Secondary -> viewModel.setSecondary(orderedWidgets[visibleIndex])
  }
  // Scroll to a widget requested for focus in this container, then consume the request.
  LaunchedEffect(focusRequest, orderedWidgets, container) {
    val req = focusRequest ?: return@LaunchedEffect
    if (req.container != container) return@LaunchedEffect
    val index = orderedWidgets.indexOf(req.widget)
    if (index >= 0) {
      // base is the current page minus its offset in the list, so base + index reaches the
      // requested widget within the current cycle. If the widget is not in this ordering, the
      // request stays unconsumed until the effect's keys change.
      val base = pagerState.currentPage -
          CompactWidgetPaging.indexOnPage(pagerState.currentPage, orderedWidgets.size)
      pagerState.scrollToPage(base + index)
      viewModel.consumeFocus()
    }
  }
  // Each widget becomes a slot that takes the carousel's modifier and is drawn in the widget's
  // receiver scope.
  val draws = orderedWidgets.map { widget ->
    @Composable { m: Modifier -> with(widget) { CompactWidgetContainer(m, widget, container) } }
  }
  val alignment = when (container) {
    CompactWidgetContainer.Primary -> Alignment.BottomStart
    CompactWidgetContainer.Secondary -> Alignment.BottomEnd
  }
  Box(modifier.fillMaxSize(), contentAlignment = alignment) {
    // The 200x160 dp column stacks the indicator above the 140 dp tall carousel, pinned to the
    // bottom corner chosen by alignment.
    Column(Modifier.size(200.dp,160.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start) {
      DrawCarouselIndicator(allCompactWidgets, container)
      HorizontalCarousel(
        Modifier,
        pagerState,
        startPage,
        draws,
        200.dp,
        140.dp,
        alignment = alignment,
      )
    }
  }
}

@Composable
private fun DrawCarouselIndicator(list: List<Widget>, container: CompactWidgetContainer, model: WidgetsViewModel = viewModel()) {
  val viewModel: WidgetsViewModel = model
  val state: State<WidgetsState> = viewModel.actualUiState.collectAsState()
  // Index of this container's widget and, if present in the list, of the other container's widget.
  val primary = state.value.compactWidgetState.primary
  val secondary = state.value.compactWidgetState.secondary
  // selected can be -1 when this container's widget is not in list, while a missing other widget
  // gives null instead of -1.
  val (selected, received) = when (container) {
    CompactWidgetContainer.Primary -> list.indexOf(primary) to list.indexOf(secondary).takeIf { it >= 0 }
    CompactWidgetContainer.Secondary -> list.indexOf(secondary) to list.indexOf(primary).takeIf { it >= 0 }
  }
  val carouselDisplayedWidgets = list.filter {
    when (container) {
      CompactWidgetContainer.Primary -> it != state.value.compactWidgetState.secondary
      CompactWidgetContainer.Secondary -> it != state.value.compactWidgetState.primary
    }
  }
  // Dots appear only when this carousel has more than one widget to swipe through, yet their count
  // is the full list size. For example, four widgets with one held by the other container still
  // give four dots, and that widget's index is passed as received.
  if (carouselDisplayedWidgets.size > 1) {
    val align = when (container) {
      CompactWidgetContainer.Primary -> Arrangement.End
      CompactWidgetContainer.Secondary -> Arrangement.Start
    }
    val modifier = Modifier.fillMaxWidth()
    DotsRowIndicator(modifier, list.size, selected, received, horizontal = align)
  }
}
