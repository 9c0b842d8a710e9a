package com.obtarel.image.loader;

public final class R {
    private R() {
    }
}
