package com.dalrevo.persist_state;

public final class R {
    private R() {
    }
}
