// Stand-in for the WaveformSeekBar library view (com.masoudss.lib), which no registry here serves:
// a seek bar drawn as a track with the played part filled in. setSampleFrom keeps the audio source
// (the bar shows once one is set; the audio itself is not decoded). Progress set in code and
// progress dragged by the user are both reported, with fromUser telling them apart.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveformSeekBar extends View {

    public interface OnProgressChanged {
        void onProgressChanged(WaveformSeekBar seekBar, float progress, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float maxProgress = 100;
    private OnProgressChanged listener;
    private String sample;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        changeProgress(progress, false);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setOnProgressChanged(OnProgressChanged listener) {
        this.listener = listener;
    }

    public void setSampleFrom(String source) {
        sample = source;
        invalidate();
    }

    private void changeProgress(float value, boolean fromUser) {
        progress = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, value, fromUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (getWidth() == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP)) {
            return super.onTouchEvent(event);
        }
        float fraction = Math.max(0, Math.min(1, event.getX() / getWidth()));
        changeProgress(fraction * maxProgress, true);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sample == null) return;
        float top = getHeight() * 0.3f;
        float bottom = getHeight() * 0.7f;
        float played = maxProgress > 0 ? getWidth() * Math.min(1, progress / maxProgress) : 0;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(played, top, getWidth(), bottom, paint);
        paint.setColor(0xFF3F51B5);
        canvas.drawRect(0, top, played, bottom, paint);
    }
}
