/*
 * Draws a 3-by-9 bingo card and lets the user mark its numbers by tapping. setNumbers,
 * setCalledNumbers and setMarkedNumbers replace the view's state and trigger a redraw, and onDraw
 * fills each cell as empty, marked or plain from that state. onTouchEvent maps a finished tap to a
 * cell, toggles the mark only if that number has been called, and reports the tap to the listener
 * either way.
 */
package com.galretor.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Vista del cartón de tómbola.
 * Dibuja 3 filas × 9 columnas con los números del cartón.
 * - Beige = casilla vacía
 * - Verde = número marcado manualmente por el usuario en el UI
 */
public class TicketView extends View {

    private static final int ROWS = 3;
    private static final int COLS = 9;

    /**
     * Holds the caller's array itself, not a copy, and may have any shape; numberAt treats cells
     * outside it as empty.
     */
    private int[][]     numbers;          // cartón: 3×9, 0 = vacía
    private Set<Integer> calledNumbers = new HashSet<>();
    /**
     * setCalledNumbers leaves marks as they are; only setMarkedNumbers or a tap changes them.
     */
    private Set<Integer> markedNumbers = new HashSet<>();

    private final Paint cellPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint calledPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markedPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnNumberClickListener {
        void onNumberClicked(int number, boolean isCalled, boolean isNowMarked);
    }
    private OnNumberClickListener listener;

    public TicketView(Context ctx) { super(ctx); init(); }
    public TicketView(Context ctx, AttributeSet attrs) { super(ctx, attrs); init(); }
    public TicketView(Context ctx, AttributeSet attrs, int defStyle) { super(ctx, attrs, defStyle); init(); }

    private void init() {
        numbers = new int[ROWS][COLS];

        cellPaint.setColor(Color.parseColor("#F0DDB0"));
        cellPaint.setStyle(Paint.Style.FILL);

        calledPaint.setColor(Color.parseColor("#D4A03C"));
        calledPaint.setStyle(Paint.Style.FILL);

        markedPaint.setColor(Color.parseColor("#4CAF50"));
        markedPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.parseColor("#2D1B2E"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36f);

        gridPaint.setColor(Color.parseColor("#D4A03C"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.5f);
    }

    public void setNumbers(int[][] numbers) {
        // A null grid becomes an all-zero 3×9 array, so the view still draws 27 empty cells.
        this.numbers = numbers != null ? numbers : new int[ROWS][COLS];
        invalidate();
    }

    public void setCalledNumbers(List<Integer> called) {
        calledNumbers.clear();
        // Copied into the view's own set, so later changes to the caller's list have no effect
        // until the next call.
        if (called != null) calledNumbers.addAll(called);
        invalidate();
    }

    public void setMarkedNumbers(Set<Integer> marked) {
        markedNumbers.clear();
        if (marked != null) markedNumbers.addAll(marked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numbers == null) return;

        float w = getWidth();
        float h = getHeight();
        // For a 900×300 view each cell is 100×100, and each rectangle below is inset by 2 px,
        // leaving a 4 px gap between neighbours.
        float cellW = w / COLS;
        float cellH = h / ROWS;

        // Text height follows the cell: a 100 px cell gives 40 px digits.
        textPaint.setTextSize(cellH * 0.4f);

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                RectF rect = new RectF(
                        col * cellW + 2, row * cellH + 2,
                        (col + 1) * cellW - 2, (row + 1) * cellH - 2);

                int num = numberAt(row, col);

                // Zero means an empty cell; a number is drawn green when it is marked, otherwise
                // plain.
                if (num == 0) {
                    // Casilla vacía
                    cellPaint.setColor(Color.parseColor("#E8D5A8"));
                    canvas.drawRoundRect(rect, 8, 8, cellPaint);
                } else if (markedNumbers.contains(num)) {
                    // Número marcado por el usuario
                    canvas.drawRoundRect(rect, 8, 8, markedPaint);
                    textPaint.setColor(Color.WHITE);
                    drawCenteredText(canvas, String.valueOf(num), rect);
                } else {
                    // Número normal
                    cellPaint.setColor(Color.parseColor("#F0DDB0"));
                    canvas.drawRoundRect(rect, 8, 8, cellPaint);
                    textPaint.setColor(Color.parseColor("#2D1B2E"));
                    drawCenteredText(canvas, String.valueOf(num), rect);
                }

                canvas.drawRoundRect(rect, 8, 8, gridPaint);
            }
        }
    }

    private void drawCenteredText(Canvas canvas, String text, RectF rect) {
        // Ascent is negative and descent positive, so subtracting half their sum shifts the
        // baseline until the glyphs sit centred vertically in the rectangle.
        float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, rect.centerX(), y, textPaint);
    }

    /**
     * A grid with short or missing rows gives 0, an empty cell, there instead of throwing.
     */
    private int numberAt(int row, int col) {
        return (row < numbers.length && col < numbers[row].length) ? numbers[row][col] : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, including ACTION_DOWN, are still consumed so Android keeps delivering the
        // gesture and its ACTION_UP reaches this view.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;

        float cellW = (float) getWidth() / COLS;
        float cellH = (float) getHeight() / ROWS;

        // The cast truncates toward zero: with 100 px cells a tap at x=250 gives column 2, and one
        // slightly left of the view at x=-30 still gives column 0.
        int col = (int)(event.getX() / cellW);
        int row = (int)(event.getY() / cellH);

        // Taps past the right or bottom edge give a column of 9 or more or a row of 3 or more and
        // end here.
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS) return true;
        if (numbers == null) return true;

        int num = numberAt(row, col);
        if (num == 0) return true;

        // Only called numbers can be marked or unmarked; tapping an uncalled one just reports it
        // with isCalled and isNowMarked both false.
        if (calledNumbers.contains(num)) {
            // Toggle marca
            boolean wasMarked = markedNumbers.contains(num);
            if (wasMarked) markedNumbers.remove(num);
            else markedNumbers.add(num);
            invalidate();
            // The listener receives the new mark state, true when this tap added the mark.
            if (listener != null) listener.onNumberClicked(num, true, !wasMarked);
        } else {
            // Número aún no cantado → notificar
            if (listener != null) listener.onNumberClicked(num, false, false);
        }

        return true;
    }

    public void setOnNumberClickListener(OnNumberClickListener l) {
        this.listener = l;
    }
}
