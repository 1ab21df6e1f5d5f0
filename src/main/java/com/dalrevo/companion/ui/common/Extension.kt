package com.dalrevo.companion.ui.common
