/*
 * A keyboard key whose visible label and code come from defaults unless an override label is set.
 * linkKeys writes overrides onto related keys and reset removes them. hitTest checks a circular
 * touch area. draw paints a background chosen by state, then either an icon or a shadowed text
 * label.
 */
package com.renravio.keyboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renravio.support.AppState;
import com.renravio.support.KeyImages;

/**
 * 键盘按键类
 */
public final class Key extends BaseKey {

    public Key[] neighbors;
    public int[] linkedIndices = null;
    public char[] linkedLabels = null;

    public Key() {
	this.label = '\0';
	this.linkedIndices = null;
	this.linkedLabels = null;
	this.state = 0;
    }

    /**
     * 获取按键标签
     * @return 按键标签字符
     */
    public final char getLabel() {
	// A '\0' label means no override, so the default label applies here, and in getCode the
	// default code.
	return this.label == '\0' ? this.defaultLabel : this.label;
    }

    /**
     * 获取按键代码
     * @return 按键代码
     */
    public final int getCode() {
	return this.label == '\0' ? this.defaultCode : this.code;
    }

    /**
     * 重置按键状态
     */
    public final void reset() {
	this.state = 0;
	this.label = '\0';
    }

    /**
     * 链接按键
     * @param keys 按键数组
     */
    public final void linkKeys(final Key[] keys) {
	// linkedLabels must be at least as long as linkedIndices, and every index must be valid in
	// keys, or the loop throws.
	if (this.linkedIndices == null) {
	    return;
	}
	if (this.linkedIndices.length == 0) {
	    return;
	}
	for (int i = 0; i < this.linkedIndices.length; ++i) {
	    keys[this.linkedIndices[i]].label = this.linkedLabels[i];
	    keys[this.linkedIndices[i]].state = 3;
	    // Lowercase letter overrides get code 0, which MainPanel treats as a gesture key; any
	    // other character gets code 2, which is committed as plain text.
	    if (keys[this.linkedIndices[i]].label >= 'a' && keys[this.linkedIndices[i]].label <= 'z') {
		keys[this.linkedIndices[i]].code = 0;
	    } else {
		keys[this.linkedIndices[i]].code = 2;
	    }
	}
	// Runs after the overrides, so linked keys already in state 3 are not dimmed; keys in states 1
	// or 2 are left unchanged.
	for (int i = 0; i < keys.length; ++i) {
	    if (keys[i].state == 0) {
		keys[i].state = 4;
	    }
	}
    }

    /**
     * 检测点击是否在按钮范围内
     * @param x X坐标
     * @param y Y坐标
     * @return true表示点击在按钮范围内，false表示不在
     */
    protected final boolean hitTest(final int x, final int y) {
	// Circular area with squared radius 4500, about 67 units: a touch 60 right of and 30 below the
	// centre gives 3600 + 900 = 4500 and still hits.
	if ((x - this.centerX) * (x - this.centerX) + (y - this.centerY) * (y - this.centerY) <= 4500) {
	    return true;
	}
	return false;
    }

    /**
     * 按键绘制
     * @param canvas 画布
     * @param paint 画笔
     */
    protected final void draw(final Canvas canvas, final Paint paint) {
	// Keys with default code 1, such as those blankKeys sets, are skipped while resting or dimmed;
	// in debug mode no dimmed key is drawn.
	if (this.defaultCode == 1 && this.state == 4) {
	    return;
	}
	if (this.defaultCode == 1 && this.state == 0) {
	    return;
	}
	if (AppState.debugMode && this.state == 4) {
	    return;
	}
	final char label = this.getLabel();
	int image = 0;
	// States 1 to 3 select background images 1 to 3; any other state, including 0 and 4, uses
	// image 0.
	switch (this.state) {
	case 1:
	    image = 1;
	    break;
	case 2:
	    image = 2;
	    break;
	case 3:
	    image = 3;
	    break;
	}
	KeyImages.drawKey(canvas, paint, image, this.offsetX, this.offsetY, 143,
		165);
	// Labels 65505 to 65511 draw an extra image over the background with no text, and 65535 leaves
	// only the background.
	switch (label) {
	case 65505:
	    KeyImages.drawKey(canvas, paint, 7, this.offsetX, this.offsetY, 143,
		    165);
	    return;
	case 65506:
	    KeyImages.drawKey(canvas, paint, 4, this.offsetX, this.offsetY, 143,
		    165);
	    return;
	case 65507:
	    KeyImages.drawKey(canvas, paint, 8, this.offsetX, this.offsetY, 143,
		    165);
	    return;
	case 65508:
	    KeyImages.drawKey(canvas, paint, 9, this.offsetX, this.offsetY, 143,
		    165);
	    return;
	case 65509:
	    KeyImages.drawKey(canvas, paint, 23, this.offsetX, this.offsetY,
		    143, 165);
	    return;
	case 65510:
	    KeyImages.drawKey(canvas, paint, 25, this.offsetX, this.offsetY,
		    143, 165);
	    return;
	case 65511:
	    KeyImages.drawKey(canvas, paint, 27, this.offsetX, this.offsetY,
		    143, 165);
	    return;
	case 65535:
	    return;
	}
	final String str = String.valueOf(label);
	final float width = paint.measureText(str) / 2.0F;
	// Dimmed keys skip the black shadow, which is offset 4 units right and down; the text is
	// centred horizontally with its baseline 17 units below the centre.
	if (this.state != 4) {
	    paint.setColor(Color.BLACK);
	    canvas.drawText(str, this.centerX - width + 4, this.centerY + 17
		    + 4, paint);
	}
	if (this.state == 4) {
	    paint.setColor(Color.GRAY);
	} else {
	    paint.setColor(Color.WHITE);
	}
	canvas.drawText(str, this.centerX - width, this.centerY + 17, paint);
    }

    /**
     * 设置大写
     * @param flag 是否大写
     */
    public final void setShifted(final boolean flag) {
	if (flag) {
	    // Only the default label changes case, by the ASCII distance 32, e.g. 'q' (113) becomes
	    // 'Q' (81); an override label is left as it is.
	    if (this.defaultLabel >= 'a' && this.defaultLabel <= 'z') {
		this.defaultLabel -= 32;
	    }
	} else if (this.defaultLabel >= 'A' && this.defaultLabel <= 'Z') {
	    this.defaultLabel += 32;
	}
    }
}
