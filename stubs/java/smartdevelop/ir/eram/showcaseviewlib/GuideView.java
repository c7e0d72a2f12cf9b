// Stand-in for the showcase-view library's GuideView (smartdevelop.ir.eram.showcaseviewlib), which
// no registry here serves. show() lays a dimmed overlay over the activity's content with a box
// holding the title and text, placed below the target view (above it when there is no room, in the
// middle when the target is null or not laid out) and a frame around the target. A tap anywhere
// removes the overlay, then the GuideListener runs.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final Activity activity;
    private final View target;
    private final GuideListener listener;
    private final LinearLayout box;
    private final Rect targetRect = new Rect();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Builder builder) {
        super(builder.context);
        activity = (Activity) builder.context;
        target = builder.target;
        listener = builder.listener;
        float dp = getResources().getDisplayMetrics().density;

        // The overlay dims the target too: the library clears the target's area so that it shows
        // through, and draws a line from it to the box, while here only the frame drawn in onDraw
        // marks it.
        setBackgroundColor(0xB3000000);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * dp);
        framePaint.setColor(Color.WHITE);

        box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * dp);
        box.setPadding(pad, pad, pad, pad);
        box.addView(text(builder.title, builder.titleSize, builder.titleFace, Color.BLACK));
        box.addView(text(builder.contentText, builder.contentSize, builder.contentFace, Color.DKGRAY));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
        params.leftMargin = params.rightMargin = (int) (24 * dp);
        addView(box, params);

        setOnClickListener(v -> dismiss());
    }

    private TextView text(String value, float sizeSp, Typeface face, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTypeface(face);
        view.setTextColor(color);
        return view;
    }

    /**
     * The overlay appears at once, without the library's fade-in.
     */
    public void show() {
        ((ViewGroup) activity.findViewById(android.R.id.content))
                .addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onDismiss(target);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        targetRect.setEmpty();
        box.setTranslationY(0);
        if (target == null || !target.isAttachedToWindow() || target.getWidth() == 0) return;

        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        targetRect.set(at[0] - own[0], at[1] - own[1],
                at[0] - own[0] + target.getWidth(), at[1] - own[1] + target.getHeight());

        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int boxTop = targetRect.bottom + gap;
        if (boxTop + box.getHeight() > getHeight()) {
            boxTop = Math.max(0, targetRect.top - gap - box.getHeight());
        }
        box.setTranslationY(boxTop - box.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!targetRect.isEmpty()) canvas.drawRect(targetRect, framePaint);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private View target;
        private float titleSize = 16;
        private float contentSize = 14;
        private Typeface titleFace;
        private Typeface contentFace;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        // Gravity.center is the only placement there is: the box is always centred horizontally.
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        // DismissType.anywhere is the only type there is: a tap anywhere dismisses.
        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public Builder setTitleTextSize(int sizeSp) {
            this.titleSize = sizeSp;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            this.contentSize = sizeSp;
            return this;
        }

        public Builder setTitleTypeFace(Typeface typeface) {
            this.titleFace = typeface;
            return this;
        }

        public Builder setContentTypeFace(Typeface typeface) {
            this.contentFace = typeface;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
