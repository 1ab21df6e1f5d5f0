package com.dalrevo.companion.offline.route
