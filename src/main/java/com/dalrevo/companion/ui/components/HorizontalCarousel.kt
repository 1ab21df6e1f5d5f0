/*
 * Shows composable items inside a fixed width-by-height column, which sits in a full-size box
 * aligned by default to the bottom start. With more than one item, the items are paged
 * horizontally through the caller's PagerState, and each page index is mapped onto the list by
 * remainder so the pages repeat the list. With exactly one item, it is drawn directly without a
 * pager.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun HorizontalCarousel(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    initialPage: Int,
    items: List<@Composable (Modifier) -> Unit>,
    width: Dp,
    height: Dp,
    spacing: Dp = 3.dp,
    alignment: Alignment = Alignment.BottomStart,
    verticalArrangement: Arrangement.Vertical = Arrangement.Bottom,
) {

    if (pagerState.currentPage % items.size >= items.size) {
        LaunchedEffect(items.size) {
            pagerState.scrollToPage(initialPage)
        }
        return
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = alignment,
    ) {
        Column(
            modifier = Modifier.size(width, height),
            verticalArrangement = verticalArrangement,
            horizontalAlignment = Alignment.Start
        ) {
            when {
                items.size > 1 -> {
                    // The page count comes from pagerState, not from items, so the pages can
                    // outnumber the items and cycle through the list.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.height(height),
                        pageSpacing = spacing
                    ) { page ->
                        // Pages wrap around the item list
                        val pageIndex = page % items.size
                        // With 3 items, page 7 gives 7 % 3 = 1, the second item; each page gets a
                        // plain Modifier while the pager carries the height.
                        items[pageIndex](Modifier)
                    }
                }

                items.size == 1 -> {
                    // A single item skips the pager, so it cannot be swiped, and it receives the
                    // height directly.
                    items.first().invoke(Modifier.height(height))
                }
            }
        }

    }
}
