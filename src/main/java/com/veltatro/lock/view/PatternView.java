package com.veltatro.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.lorvaria.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern grid. A stroke joins the cells it passes (a cell skipped between two chosen ones
 * is joined too); lifting the finger reports the pattern. Its string form numbers the cells 1-9,
 * row by row. In stealth mode the chosen cells and lines are not drawn.
 */
public class PatternView extends View {
    /**
     * Wrong only changes the colour of chosen cells and lines; clearPattern() sets it back to
     * Correct.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public static final class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One Cell per position, made once, so the same objects appear in every pattern list.
     */
    private final Cell[][] cells = new Cell[3][3];
    /**
     * Mirrors pattern: a cell is true exactly while it is in the list, so no cell is added twice.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean stealthMode;
    private boolean tactileFeedback = true;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context) {
        super(context);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                cells[r][c] = new Cell(r, c);
            }
        }
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setInStealthMode(boolean stealth) {
        stealthMode = stealth;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        removeCallbacks(clearRunnable);
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * Any pending clear is dropped first, so only the latest delay counts.
     */
    public void clearPatternDelayed(int delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    public void cancelClearPattern() {
        removeCallbacks(clearRunnable);
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Row 1, column 2 gives 6; the diagonal from the top left reads "159".
            sb.append(cell.row * 3 + cell.column + 1);
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is a square of the smaller side. With no height limit, the width is used.
        // Example: 900 by 1200 gives 900 by 900.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the last pattern first, which also cancels a pending delayed
                // clear.
                clearPattern();
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // After the finger lifts, moves are ignored until the next down. A stroke that
                // began off every cell can still start here.
                if (inProgress || pattern.isEmpty()) {
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        // Listeners get a copy, so later touches don't change the list they hold.
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Casting truncates toward zero, so a point just left of or above the view maps to 0. The
        // distance check below then rejects it.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]) {
            return;
        }
        // Only the middle part of a cell counts, so a stroke can pass between cells.
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        // Example: a 300 px view has 100 px cells and a 35 px hit radius around each centre.
        float hit = Math.min(cellWidth, cellHeight) * 0.35f;
        if (dx * dx + dy * dy > hit * hit) {
            return;
        }
        if (pattern.isEmpty()) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        } else {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = row - last.row;
            int dc = column - last.column;
            // Both steps even means a jump of two rows, two columns or both, such as corner to
            // corner. The cell halfway is added first unless already chosen.
            if (dr % 2 == 0 && dc % 2 == 0 && !selected[last.row + dr / 2][last.column + dc / 2]) {
                addCell(cells[last.row + dr / 2][last.column + dc / 2]);
            }
        }
        addCell(cells[row][column]);
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) * 0.1f;
        int chosen = getResources().getColor(displayMode == DisplayMode.Wrong
                ? R.color.lock_error_color : R.color.lock_indicator_on_color);
        if (!stealthMode && !pattern.isEmpty()) {
            paint.setColor(chosen);
            paint.setStrokeWidth(radius * 0.8f);
            // Lines are drawn before the dots, so the dots cover their ends.
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1);
                Cell b = pattern.get(i);
                canvas.drawLine((a.column + 0.5f) * cellWidth, (a.row + 0.5f) * cellHeight,
                        (b.column + 0.5f) * cellWidth, (b.row + 0.5f) * cellHeight, paint);
            }
            if (inProgress) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine((last.column + 0.5f) * cellWidth, (last.row + 0.5f) * cellHeight, touchX, touchY, paint);
            }
        }
        int normal = getResources().getColor(R.color.lock_indicator_off_color);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // In stealth mode chosen cells keep the size and colour of the rest.
                boolean shown = selected[r][c] && !stealthMode;
                paint.setColor(shown ? chosen : normal);
                canvas.drawCircle((c + 0.5f) * cellWidth, (r + 0.5f) * cellHeight, shown ? radius * 1.6f : radius, paint);
            }
        }
    }
}
