/*
 * A cold flow that emits one null value, then completes.
 */
package com.dalrevo.companion.ui.screen.menu

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

private fun rthListenBooleanFlow(): Flow<Boolean?> = flow { emit(null) }
