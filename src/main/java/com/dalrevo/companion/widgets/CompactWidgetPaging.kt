package com.dalrevo.companion.widgets

object CompactWidgetPaging {

    // Rotates items so that the selected item (or, when it is missing or already shown,
    // the first shown item found from the page position) lands at the given page position.
    fun <T> alignToPage(
        items: List<T>,
        selected: T?,
        shown: List<T>,
        page: Int
    ): List<T> {
        // An empty shown list also avoids mod by zero in indexOnPage.
        if (items.isEmpty() || shown.isEmpty()) return items

        val startIndex = items.indexOf(selected)
            .takeIf { it >= 0 && selected !in shown }
            ?: findShownIndex(items, shown, page)
            ?: return items
        // Rotation offset that puts the start item at the page position. Example: 5 items,
        // startIndex 3, page 1 gives 2; dropping two items moves index 3 to index 1.
        val targetVisible = (startIndex - page).mod(items.size)
        return items.drop(targetVisible) + items.take(targetVisible)
    }

    private fun <T> findShownIndex(
        items: List<T>,
        shown: List<T>,
        page: Int,
    ): Int? {
        // mod keeps negative pages in range: page -1 with 3 shown gives 2.
        val first = indexOnPage(page, shown.size)
        return shown.indices
            .asSequence()
            .map { items.indexOf(shown[(first + it) % shown.size]) }
            .firstOrNull { it >= 0 }
    }

    fun indexOnPage(
        page: Int,
        count: Int
    ) = page.mod(count)
}
