package com.dalrevo.companion.logging
