package com.dalrevo.companion.widgets
