package com.renravio.support;

/**
 * Simple 2D offset container.
 */
public final class Offset {

    public float dx;
    public float dy = 0;

    /**
     * Both components start at 0.
     */
    public Offset() {
        dx = 0;
    }
}
