/*
 * Shows a full-width search TextField bound to a MutableState owned by the caller, so the caller
 * reads the query from it and can clear it by writing to it. The field has a search icon, a hint
 * placeholder and the theme background as its container colour, whether or not it has focus.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * searchQuery is both the value shown and the only place edits are written, so the field updates
 * only through that state; remembering the change handler per searchQuery keeps it the same lambda
 * across recompositions.
 */
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    searchQuery: MutableState<String>,
    hintText: String
) {
    // Every edit stores the text without leading whitespace, so the query never starts with a space.
    // A space typed at the end is kept so that words can be separated.
    TextField(
        value = searchQuery.value,
        onValueChange = remember(searchQuery) {
            { value: String -> searchQuery.value = value.trimStart() }
        },
        modifier = modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodyMedium,
        placeholder = {
            Text(
                text = hintText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        },
        leadingIcon = {
            Icon(Icons.Default.Search, contentDescription = null)
        },
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.background,
            unfocusedContainerColor = MaterialTheme.colorScheme.background,
            cursorColor = MaterialTheme.colorScheme.primary,
        )
    )
}
