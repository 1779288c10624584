/*
 * Holds one suggestion cell: its position, how it is drawn, which candidate filled it, its text,
 * and x offsets chosen by text length.
 */
package com.renravio.dict;

public final class Cell {
    public int x;
    public int y;
    public int kind = 0;
    /**
     * -1 marks an empty cell.
     */
    public int source;
    // horizontal text offset per word length
    public int[] offsets = new int[11];
    public String text;

    public Cell() {
        this.offsets[0] = 0;
        this.offsets[1] = 15;
        this.offsets[2] = -10;
        this.offsets[3] = 32;
        this.offsets[4] = 10;
        this.offsets[5] = 50;
        this.offsets[6] = 30;
        this.offsets[7] = -4;
        this.offsets[8] = 47;
        this.offsets[9] = 20;
        this.offsets[10] = -12;
        this.text = null;
    }
}
