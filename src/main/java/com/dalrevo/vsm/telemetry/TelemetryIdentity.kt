package com.dalrevo.vsm.telemetry
