/*
 * Shows a fixed suffix after the text of an input field without adding it to the stored value, and
 * maps cursor offsets so the caret never lands inside the suffix.
 */
package com.dalrevo.companion.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class SuffixVisualTransformation(private val suffix: String) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val originalText = text.text

        val formattedText = "$originalText$suffix"

        val offsetTranslator = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                return offset
            }

            override fun transformedToOriginal(offset: Int): Int {
                // Offsets past the original text fall inside the suffix and are clamped to its
                // end: with "12" and suffix " kg", offset 4 maps to 2.
                return if (offset > originalText.length) {
                    originalText.length
                } else {
                    offset
                }
            }
        }

        return TransformedText(AnnotatedString(formattedText), offsetTranslator)
    }
}
