package com.renravio.keyboard;

import android.graphics.Canvas;

/**
 * 键盘面板抽象类
 */
public abstract class Panel {

    /**
     * 绘制面板
     * @param canvas 画布
     */
    public abstract void draw(final Canvas canvas);

    /**
     * 触摸按下回调
     * @param x X坐标
     * @param y Y坐标
     */
    public abstract void onDown(final int x, final int y);

    /**
     * 触摸移动回调
     * @param x X坐标
     * @param y Y坐标
     */
    public abstract void onMove(final int x, final int y);

    /**
     * 触摸抬起回调
     * @param x X坐标
     * @param y Y坐标
     */
    public abstract void onUp(final int x, final int y);

    /**
     * 检查面板是否正在处理触摸
     * @return true表示正在处理触摸
     */
    public abstract boolean isBusy();

}
