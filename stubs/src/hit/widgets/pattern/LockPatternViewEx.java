// Replacement for hit.widgets.pattern.LockPatternViewEx of the maker's library hit.*, which is not
// served.
package hit.widgets.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells, numbered 0 to 8 row by row. A touch that goes down and moves through cells
 * joins them; when it lifts, a pattern of at least MIN_CELLS cells is reported as its cell numbers
 * in order ("0125"). A shorter one is not reported: it stays drawn in the error colour until the
 * next touch or clearPattern().
 */
public class LockPatternViewEx extends View {
    public static final int MIN_CELLS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> cells = new ArrayList<>();
    private OnSimplePatternListener listener;
    private int normalColor = Color.WHITE;
    private int errorColor = Color.parseColor("#f4511e");
    private int lineColor = Color.WHITE;
    private boolean error;
    private float touchX, touchY;
    private boolean drawing;

    public LockPatternViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnSimplePatternListener listener) {
        this.listener = listener;
    }

    public void updateTheme(int normalColor, int errorColor, int lineColor) {
        this.normalColor = normalColor;
        this.errorColor = errorColor;
        this.lineColor = lineColor;
        invalidate();
    }

    public void clearPattern() {
        cells.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    private float centerX(int cell) {
        return (cell % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int cell) {
        return (cell / 3 + 0.5f) * getHeight() / 3f;
    }

    private float hitRadius() {
        return Math.min(getWidth(), getHeight()) / 3f * 0.4f;
    }

    /** Joins the cell under (x, y), if any and not joined yet. */
    private void join(float x, float y) {
        for (int cell = 0; cell < 9; cell++) {
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) <= hitRadius() && !cells.contains(cell)) {
                cells.add(cell);
            }
        }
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
                clearPattern();
                drawing = true;
                join(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    join(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                join(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (cells.size() >= MIN_CELLS) {
                    StringBuilder pattern = new StringBuilder();
                    for (int cell : cells) {
                        pattern.append(cell);
                    }
                    if (listener != null) {
                        listener.onPatternDetected(pattern.toString());
                    }
                } else {
                    error = !cells.isEmpty();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = hitRadius();
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < 9; cell++) {
            paint.setColor(error && cells.contains(cell) ? errorColor : normalColor);
            canvas.drawCircle(centerX(cell), centerY(cell), cells.contains(cell) ? radius / 2 : radius / 5, paint);
        }
        paint.setColor(error ? errorColor : lineColor);
        paint.setStrokeWidth(radius / 5);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), paint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
