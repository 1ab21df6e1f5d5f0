package com.dalrevo.msdk;

public final class R {
    private R() {
    }
}
