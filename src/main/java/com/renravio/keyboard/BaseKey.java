/*
 * Shared key fields: default and overriding code and label, state, centre point, width and drawing
 * offset.
 */
package com.renravio.keyboard;

public abstract class BaseKey {
    public int defaultCode;
    protected int code;
    protected char defaultLabel;
    protected char label;
    public int state;
    protected int centerX;
    protected int centerY;
    protected int width;
    protected int offsetX;
    protected int offsetY;
}
