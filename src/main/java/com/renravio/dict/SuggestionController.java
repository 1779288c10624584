/*
 * Builds the candidate strip for an InputEngine and handles its touches. refreshCells lays words
 * into a row of cells, each word taking up to four cells by its length. On the first page outside
 * committed mode it starts with the text after the cursor, then adds engine candidates from the
 * current page start until the row is full or candidates run out. drawCells paints the cells and
 * arrows and feeds the label to a PreviewView. endTouch turns swipes and arrow taps into paging
 * through a stack of page starts, and turns cell taps into commits that switch to next-word
 * suggestions. cellCount and needsRefresh are static and shared by all instances.
 */
package com.renravio.dict;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import com.renravio.ime.InputEngine;
import com.renravio.support.AppState;
import com.renravio.support.KeyImages;

public final class SuggestionController {
    /**
     * Set by the constructor from mode: 9 cells in mode 1, otherwise 6.
     */
    private static int cellCount = 6;
    private static int historyLimit = 30;
    public static boolean needsRefresh = true;
    private InputEngine composer;
    private Cell[] cells;
    private Paint paint;
    private String label;
    private int historySize;
    /**
     * Candidate index reached by refreshCells; after a full row it is the first candidate not
     * shown, which pushHistory saves as the next page start.
     */
    private int readPos;
    private int lastPos;
    /**
     * True once the scan reached a null candidate; it hides the forward arrow and blocks
     * pushHistory.
     */
    private boolean endReached;
    private boolean dragging;
    private boolean previewHidden;
    /**
     * True after a tap commits a word; the cells then show the engine's next-word candidates
     * without the after-cursor cell.
     */
    private boolean committed;
    /**
     * Armed by snapshot; the next refresh that sees a changed engine length deletes one character
     * before the cursor.
     */
    private boolean pendingDelete;
    /**
     * Stack of page starts; when historySize is above 0, history[historySize - 1] is the current
     * page start.
     */
    private int[] history;
    private int[] spanByLength;
    private int mode;
    private int lastLength;
    private PreviewView preview;
    private int touchStartX;

    public SuggestionController(InputEngine composer, int mode) {
        // cellsStartX is the x where cell 0 starts; endTouch subtracts it to map a tap to a cell.
        if ((this.mode = mode) == 1) {
            cellCount = 9;
            AppState.cellsStartX = 143;
            AppState.forwardArrowX = 1495;
        } else {
            cellCount = 6;
            AppState.cellsStartX = 71;
            AppState.forwardArrowX = 943;
        }

        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.composer = composer;
        this.cells = new Cell[cellCount];
        this.preview = new PreviewView(AppState.keyboardView.getContext());
        this.previewHidden = false;
        this.pendingDelete = false;
        int i = 0;

        for(int count = this.cells.length; i < count; ++i) {
            this.cells[i] = new Cell();
            this.cells[i].y = 25;
            // Cells are 143 wide, so cell i starts at i * 143 plus cellsStartX; in mode 0, cell 2
            // starts at 357.
            this.cells[i].x = i * 143 + AppState.cellsStartX;
        }

        this.historySize = 0;
        this.history = new int[historyLimit];
        this.dragging = false;
        this.endReached = true;
        this.committed = false;
        // number of cells a word of the given length occupies
        this.spanByLength = new int[11];
        // Indexed by word length up to 10; a longer word takes 4 cells too. For example, a 5-letter
        // word takes 3 cells.
        this.spanByLength[0] = 0;
        this.spanByLength[1] = 1;
        this.spanByLength[2] = 1;
        this.spanByLength[3] = 2;
        this.spanByLength[4] = 2;
        this.spanByLength[5] = 3;
        this.spanByLength[6] = 3;
        this.spanByLength[7] = 3;
        this.spanByLength[8] = 4;
        this.spanByLength[9] = 4;
        this.spanByLength[10] = 4;
        this.lastLength = 0;
    }

    /**
     * Returns to the first page, allows forward paging, leaves committed mode and rebuilds the
     * cells.
     */
    public final void reset() {
        this.historySize = 0;
        this.endReached = false;
        this.committed = false;
        this.refreshCells();
    }

    /**
     * Pages forward only while candidates remain. For example, if the page showed candidates 0 to
     * 4 and stopped at readPos 5, history gets 5 and the next refresh starts there.
     */
    private void pushHistory() {
        if (this.historySize == historyLimit) {
            return;
        }

        if (!this.endReached) {
            this.history[this.historySize] = this.readPos;
            this.lastPos = this.readPos;
            ++this.historySize;
            this.refreshCells();
        }

    }

    /**
     * When history empties, lastPos is left unchanged, but refreshCells resets it to 0 because
     * historySize is 0.
     */
    private void popHistory() {
        if (this.historySize <= 0) {
            return;
        }

        --this.historySize;
        if (this.historySize > 0) {
            this.lastPos = this.history[this.historySize - 1];
        }

        this.endReached = false;
        this.refreshCells();
    }

    public final void snapshot() {
        this.pendingDelete = true;
        this.lastLength = this.composer.getLength();
    }

    private void refreshCells() {
        int used;
        int span;
        int i;
        // source -1 marks a cell as empty; drawCells and endTouch skip such cells.
        for(i = 0; i < cellCount; ++i) {
            this.cells[i].kind = 0;
            this.cells[i].text = null;
            this.cells[i].source = -1;
        }

        if (this.lastLength != this.composer.getLength()) {
            if (this.pendingDelete && this.composer.getLength() != 0) {
                AppState.inputService.getCurrentInputConnection().deleteSurroundingText(1, 0);
            }

            this.pendingDelete = false;
        }

        // If both parts are empty the label is a single space; outside committed mode that means
        // there is nothing to suggest, so the keyboard goes idle and the label is dropped.
        label = this.composer.getBeforeCursor() + " " + this.composer.getSyllables();
        if (label.equals(" ") && !this.committed) {
            AppState.needsRedraw = true;
            needsRefresh = false;
            label = null;
            AppState.keyboardView.setIdle(true);
        } else {
            AppState.keyboardView.setIdle(false);
            used = 0;
            String current = null;
            // Only the first page shows the after-cursor text, with source 0, in the leading
            // cells.
            if (this.historySize == 0) {
                this.lastPos = 0;
                if (!this.committed) {
                    current = this.composer.getAfterCursor();
                    // Lengths above 10 are capped at index 10, so a 12-letter word also takes 4
                    // cells.
                    span = this.spanByLength[Math.min(current.length(), 10)];

                    // Kind 0 is a one-cell word, 1 is the first cell, 3 is a middle cell and 2 is
                    // the last cell; only the first cell holds text. A 5-letter word gets kinds 1,
                    // 3, 2.
                    for(i = 0; i < span; ++i) {
                        if (i == 0 && i == span - 1) {
                            this.cells[i].kind = 0;
                            this.cells[i].text = current;
                        } else if (i == 0) {
                            this.cells[i].kind = 1;
                            this.cells[i].text = current;
                        } else if (i == span - 1) {
                            this.cells[i].kind = 2;
                            this.cells[i].text = null;
                        } else {
                            this.cells[i].kind = 3;
                            this.cells[i].text = null;
                        }

                        this.cells[i].source = 0;
                    }

                    used = span;
                }
            }

            this.readPos = this.lastPos;

            while(true) {
                String candidate = this.composer.getCandidate(this.readPos);
                if (candidate == null) {
                    this.endReached = true;
                    break;
                }

                // Skips a candidate equal to the after-cursor text already shown; when current is
                // null, as on later pages, nothing is skipped.
                if (this.committed || !candidate.equals(current)) {
                    span = this.spanByLength[Math.min(candidate.length(), 10)];
                    // Stops at the first word that does not fit and leaves readPos on it; with 6
                    // cells, 5 used and a span of 2, the row ends.
                    if (used + span > cellCount) {
                        break;
                    }

                    for(i = 0; i < span; ++i) {
                        if (i == 0 && i == span - 1) {
                            this.cells[used + i].kind = 0;
                            this.cells[used + i].text = candidate;
                        } else if (i == 0) {
                            this.cells[used + i].kind = 1;
                            this.cells[used + i].text = candidate;
                        } else if (i == span - 1) {
                            this.cells[used + i].kind = 2;
                            this.cells[used + i].text = null;
                        } else {
                            this.cells[used + i].kind = 3;
                            this.cells[used + i].text = null;
                        }

                        // Stores the candidate index plus 1 so that 0 stays free for the
                        // after-cursor cell; endTouch subtracts 1. All cells of a word share this
                        // value, so a tap on any of them selects the word.
                        this.cells[used + i].source = this.readPos + 1;
                    }

                    used += span;
                }

                ++this.readPos;
            }

            needsRefresh = false;
            AppState.needsRedraw = true;
        }
    }

    public final void drawCells(Canvas canvas) {
        if (needsRefresh) {
            this.refreshCells();
        }

        this.paint.setTextSize(55.0F);
        this.paint.setColor(Color.BLACK);
        int i = 0;

        int count;
        for(count = cellCount; i < count; ++i) {
            if (this.cells[i].source != -1) {
                switch (this.cells[i].kind) {
                    case 0:
                        KeyImages.drawKey(canvas, this.paint, 14, this.cells[i].x - 1, this.cells[i].y, 145, 134);
                        break;
                    case 1:
                        KeyImages.drawKey(canvas, this.paint, 12, this.cells[i].x - 1, this.cells[i].y, 145, 134);
                        break;
                    case 2:
                        KeyImages.drawKey(canvas, this.paint, 13, this.cells[i].x - 1, this.cells[i].y, 145, 134);
                        break;
                    case 3:
                        KeyImages.drawKey(canvas, this.paint, 15, this.cells[i].x - 1, this.cells[i].y, 145, 134);
                }
            }
        }

        for(i = 0; i < count; ++i) {
            if (this.cells[i].text != null) {
                // Text x is the cell x plus 25 plus the offset for the text's length, so a
                // 3-letter word in a cell at 71 starts at 128, with its baseline 75 below the cell
                // top.
                canvas.drawText(this.cells[i].text, 25 + this.cells[i].x + this.cells[i].offsets[Math.min(this.cells[i].text.length(), 10)], 75 + this.cells[i].y, this.paint);
            }
        }

        // Each draw pushes the label to the preview, which may show it again, so previewHidden is
        // cleared.
        this.preview.setText(this.label);
        this.preview.requestUpdate();
        this.previewHidden = false;
        // The back arrow shows while paged forward. On the first page in committed mode another
        // image marks the spot where a tap clears the engine.
        if (this.historySize == 0) {
            if (this.committed) {
                KeyImages.drawKey(canvas, this.paint, 24, 16, AppState.arrowY, 40, 47);
            }
        } else {
            KeyImages.drawKey(canvas, this.paint, 10, 16, AppState.arrowY, 40, 47);
        }

        if (!this.endReached) {
            KeyImages.drawKey(canvas, this.paint, 11, AppState.forwardArrowX, AppState.arrowY, 40, 47);
        }

    }

    /**
     * True when cell 0 holds a word, which is where the first shown word lands.
     */
    public final boolean hasText() {
        if (needsRefresh) {
            this.refreshCells();
        }

        return this.cells[0].text != null;
    }

    public final void beginTouch(int x) {
        this.dragging = true;
        this.touchStartX = x;
    }

    public static void doNothing() {
    }

    public final void endTouch(int x) {
        if (!this.dragging) {
            return;
        }

        this.dragging = false;
        // A move of over 50 px is a swipe: a leftward swipe pages forward and a rightward swipe
        // pages back.
        if (Math.abs(x - this.touchStartX) > 50) {
            if (x < this.touchStartX) {
                this.pushHistory();
            } else {
                this.popHistory();
            }
        } else {
            int index;
            // The area left of the cells is the back arrow; on the first page in committed mode, a
            // tap there clears the engine and leaves committed mode instead.
            if ((index = x - AppState.cellsStartX) < 0) {
                if (this.committed && this.historySize == 0) {
                    this.composer.clear();
                    this.committed = false;
                    this.reset();
                } else {
                    this.popHistory();
                }
            } else if ((index /= 143) >= cellCount) {
                this.pushHistory();
            } else if (this.cells[index].source != -1) {
                char lastChar;
                // In committed mode a tap commits the candidate directly and stays in committed
                // mode, passing the word's last character to lookupNextWords.
                if (this.committed) {
                    String word = this.composer.getCandidate(this.cells[index].source - 1);
                    lastChar = word.charAt(word.length() - 1);
                    AppState.commitString(word);
                    this.composer.clear();
                    this.composer.lookupNextWords(lastChar);
                    this.committed = true;
                } else {
                    // Source 0 commits what getCommitted returns, first removing the character
                    // armed by snapshot.
                    if (this.cells[index].source == 0) {
                        String word = this.composer.getCommitted();
                        lastChar = word.charAt(word.length() - 1);
                        if (this.pendingDelete) {
                            AppState.inputService.getCurrentInputConnection().deleteSurroundingText(1, 0);
                            this.pendingDelete = false;
                        }

                        AppState.commitString(word);
                        this.composer.clear();
                        this.composer.lookupNextWords(lastChar);
                        this.committed = true;
                    } else {
                        // Selecting a candidate commits only once the cursor reaches the engine
                        // length; otherwise composing continues with the rest.
                        this.composer.selectCandidate(this.cells[index].source - 1);
                        String word = this.composer.getCommitted();
                        lastChar = word.charAt(word.length() - 1);
                        if (this.composer.getCursor() >= this.composer.getLength()) {
                            if (this.pendingDelete) {
                                AppState.inputService.getCurrentInputConnection().deleteSurroundingText(1, 0);
                                this.pendingDelete = false;
                            }

                            AppState.commitString(this.composer.getCommitted());
                            this.composer.clear();
                            this.composer.lookupNextWords(lastChar);
                            this.committed = true;
                        }
                    }
                }

                this.historySize = 0;
                this.endReached = false;
                this.refreshCells();
            }
        }
    }

    public final void hidePreview() {
        if (!this.previewHidden) {
            this.preview.setVisibility(View.INVISIBLE);
            this.previewHidden = true;
        }

    }

    /**
     * Builds a fresh popup, replacing any old one, then posts the update that sizes and shows it.
     */
    public final void showPreview() {
        this.preview.setText(this.label);
        this.preview.showPopup();
        this.preview.requestUpdate();
    }

    /**
     * Clears the engine, returns to the first page outside committed mode, and dismisses the
     * preview popup.
     */
    public final void cancel() {
        this.composer.clear();
        this.reset();
        this.preview.hide();
    }
}
