package com.bratedex.libg;

public final class R {
    private R() {

    }
}
