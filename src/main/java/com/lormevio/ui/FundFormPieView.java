/*
 * Draws weighted items as a ring chart. The arcs sweep in from the top, and then each slice grows
 * a leader line and fading labels. setItems turns item weights into fractional slices and either
 * starts the animator or jumps to the end state. The animator and setAnimProgress both feed one
 * progress value that draw reads: 0 to 360 is the swept angle of the whole ring, and 360 to 720 is
 * the label phase, passed to drawLabel as a 0 to 1 fraction. layoutLabels computes label geometry
 * on the first labelled draw and caches it in each slice until setItems replaces the slices. One
 * Paint is shared by every drawing step, so each step sets the style, color and size it needs.
 */
package com.lormevio.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lormevio.insurance.R;

import java.util.ArrayList;
import java.util.List;

public class FundFormPieView extends View {

    /**
     * One ring segment. sweep is a fraction of the full circle (0 to 1), not degrees. The Point
     * fields stay null until layoutLabels fills them: arcStart on the ring's outer edge, arcMid at
     * the bend of the leader line, arcEnd at the end of its horizontal run, and titlePos and
     * valuePos as text anchors.
     */
    private static class PieSlice {
        final int color;
        final float sweep;
        String title;
        String value;

        private Point arcStart;
        private Point arcMid;
        private Point arcEnd;

        private Point titlePos;
        private Point valuePos;

        public PieSlice(String title, String value, int color, float sweep) {
            this.title = title;
            this.value = value;
            this.color = color;
            this.sweep = sweep;
        }
    }

    private int ringWidth;
    private int textSize;
    private int minTextSize;
    private int labelOffset;
    private float labelRadius;

    private int textColor;
    /**
     * These are fractions of the smaller view side; for example, a 610 px side gives an outer
     * radius of 120 px, a stroke of 39 px and a horizontal label run of 115 px.
     */
    private float radiusRatio;
    private float strokeRatio;
    private float labelRadiusRatio;
    private int defaultColor;

    /**
     * Animation position on a 0 to 720 scale; the attribute default of 100 draws a 100 degree
     * partial ring with no labels.
     */
    private float progress = 0.0F;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the ring at twelve o'clock.
     */
    private float startAngle = -90F;
    private RectF oval = new RectF();
    private ArrayList<PieSlice> slices = new ArrayList<>();
    Rect bounds = new Rect();

    public FundFormPieView(Context context) {
        super(context);
        init(context, null);
    }

    public FundFormPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FundFormPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FundFormPieView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FundFormPieView);

        ringWidth = a.getDimensionPixelSize(R.styleable.FundFormPieView_ringWidth, 50);
        textSize = a.getDimensionPixelSize(R.styleable.FundFormPieView_pieTextSize, 20);
        minTextSize = getResources().getDimensionPixelSize(R.dimen.insurance_min_size);
        labelOffset = a.getDimensionPixelOffset(R.styleable.FundFormPieView_labelOffset, 10);
        textColor = a.getColor(R.styleable.FundFormPieView_pieTextColor, Color.BLACK);
        radiusRatio = a.getFloat(R.styleable.FundFormPieView_radiusRatio, 0.19672132F);
        strokeRatio = a.getFloat(R.styleable.FundFormPieView_strokeRatio, 0.06393442F);
        labelRadiusRatio = 0.18852459F;

        progress = a.getFloat(R.styleable.FundFormPieView_pieProgress, 100F);
        a.recycle();

        // Items whose color is Color.BLACK are drawn in this color instead (see setItems).
        defaultColor = ContextCompat.getColor(context, R.color.text_primary_color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // Half the diagonal of the box that "12%" occupies at textSize; textSize / 2 is integer
        // division, so an odd size rounds down.
        float width = paint.measureText("12%") / 2F;
        float height = textSize / 2;
        labelRadius = (float) Math.sqrt(width * width + height * height);
    }

    /**
     * A null or empty list clears the chart. Otherwise the list is copied to an array; the list
     * itself is unchanged, though its PieItem objects may get new weights.
     */
    public void setItems(List<PieItem> facts, boolean playEntryAnim) {
        if (facts == null || facts.size() == 0) {
            slices.clear();
            postInvalidate();
        } else {
            setItems(playEntryAnim, facts.toArray(new PieItem[facts.size()]));
        }
    }

    /**
     * With two or more items, a first or second weight below 0.01 is raised so that slice stays
     * visible. The pair is rewritten as 0.01 and 0.99 whatever its old values, which changes the
     * caller's PieItem objects; for example, weights 0 and 5 become 0.01 and 0.99.
     */
    private void setItems(boolean playEntryAnim, PieItem... items) {
        if (items.length >= 2) {
            if (items[0].getWeight() < 0.01F) {
                items[0].setWeight(0.01F);
                items[1].setWeight(0.99F);
            } else if (items[1].getWeight() < 0.01F) {
                items[1].setWeight(0.01F);
                items[0].setWeight(0.99F);
            }
        }

        // Only a capacity hint; the list still grows past 12 entries.
        ArrayList<PieSlice> pieSliceList = new ArrayList<>(Math.min(12, items.length));
        double total = 0.0;
        for (PieItem item : items) {
            total += item.getWeight();
        }

        // 生成到pie的数据
        for (int i = items.length - 1; i >= 0; i--) {
            // Walking backwards stores the last item first, so it is drawn first, clockwise from
            // twelve o'clock. Each share is weight over total; for example, weights 1, 1 and 2
            // give 0.25, 0.25 and 0.5. Zero-weight items get no slice.
            PieItem item = items[i];
            float current = (float) (item.getWeight() / total);
            if (current != 0) {
                int color = item.getColor();
                // Pure black counts as no color, so a slice is never drawn in Color.BLACK itself.
                if (color == Color.BLACK) {
                    color = defaultColor;
                }
                pieSliceList.add(new PieSlice(item.getName(), item.getValueText(), color, current));
            }
        }

        // This drops the old slices and their cached label layout; the new slices have a null
        // arcStart, so the next full draw lays their labels out again.
        slices.clear();
        slices.addAll(pieSliceList);

        // Without animation, progress jumps to 720, so the ring and labels appear complete on the
        // next draw.
        if (playEntryAnim) {
            playEntryAnimation();
        } else {
            finishAnimation();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Example with a 610 by 800 view: minWH is 610, the stroke 39, fixRadius 120 and radius
        // 100.5. The stroke is centred on the arc, so its outer edge sits at fixRadius.
        int minWH = Math.min(getWidth(), getHeight());
        float strokeWidth = minWH * strokeRatio;
        float labelRadius = minWH * labelRadiusRatio;
        float fixRadius = minWH * this.radiusRatio;
        float radius = fixRadius - strokeWidth / 2;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Before the view has a size, only a plain circle in defaultColor is drawn.
        if (getWidth() <= 0 || getHeight() <= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(defaultColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(centerX, centerY, radius, paint);
            return;
        }

        // Progress 0, as set when an entry animation starts, draws nothing.
        if (progress <= 0) {
            return;
        }

        oval.set(centerX - radius, centerY - radius,
                centerX + radius, centerY + radius);

        float start = startAngle;
        // Arcs stop growing at 360; progress past that only advances the labels.
        float totalSweep = Math.min(360, progress);

        for (int i = 0, size = slices.size(); i < size; i++) {
            PieSlice slice = slices.get(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(slice.color);
            paint.setStrokeWidth(strokeWidth);
            // Each slice takes the same share of the swept angle, so all arcs grow together; for
            // example, a 0.25 slice at progress 180 spans 45 degrees.
            float sweep = totalSweep * slice.sweep;
            if (sweep > 0)
                //画的时候多拖动1度，消除众多float精度计算造成的问题
                canvas.drawArc(oval, start, sweep + 1, false, paint);

            // Labels appear only once the ring is complete, and only for slices with a title. The
            // first such slice without a layout makes layoutLabels lay out every slice, using the
            // ring's outer edge as radius and the local labelRadius as the horizontal run length.
            if (totalSweep >= 360 && !TextUtils.isEmpty(slice.title)) {
                if (slice.arcStart == null) {
                    layoutLabels(startAngle, oval.centerX(), oval.centerY(), oval.width() / 2F + strokeWidth / 2, labelRadius);
                }

                // Maps progress 360 to 720 onto 0 to 1; for example, progress 540 gives 0.5.
                drawLabel(canvas, paint, slice, (progress - 360) / 360);
            }

            // Advances by the true sweep, not the drawn sweep + 1, so the overlap does not
            // accumulate.
            start += sweep;
        }
    }

    /**
     * Created on first use and reused by later calls to playEntryAnimation.
     */
    ValueAnimator animator;

    public void playEntryAnimation() {
        progress = 0;

        if (animator == null) {
            // Linear 0 to 720 over 700 ms, so the ring takes the first 350 ms and the labels the
            // rest.
            animator = ValueAnimator.ofFloat(0, 360, 720).setDuration(700);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        } else {
            // A reused animator is ended before it restarts.
            animator.end();
        }

        animator.start();
        postInvalidate();
    }

    /**
     * Does not invalidate; setItems follows this call with invalidate().
     */
    public void finishAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        progress = 360 * 2;
    }

    /**
     * Uses the same 0 to 720 scale as the animator. It does not stop a running animator, whose
     * next update overwrites the value.
     */
    public void setAnimProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update callbacks that would keep posting redraws to a detached
        // view.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Splits animProgress (0 to 1) into three phases. Up to 0.25 the radial segment grows from
     * arcStart toward arcMid; up to 0.5 the horizontal segment grows toward arcEnd; above 0.5 it
     * draws the full line, a dot of radius 6 at arcEnd and the fading texts. Example: 0.1 doubles
     * twice to 0.4, drawing 40% of the first segment; 0.375 doubles to 0.75, drawing the first
     * segment and half the second.
     */
    private void drawLabel(Canvas canvas, Paint paint, PieSlice slice, float animProgress) {
        // Nothing is drawn for a slice without a layout.
        if (slice.arcStart == null)
            return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(slice.color);
        paint.setStrokeWidth(2);

        if (animProgress <= 0.5D) {
            animProgress *= 2;
            if (animProgress <= 0.5D) {
                animProgress *= 2;
                float x = slice.arcStart.x + (slice.arcMid.x - slice.arcStart.x) * animProgress;
                float y = slice.arcStart.y + animProgress * (slice.arcMid.y - slice.arcStart.y);
                canvas.drawLine(slice.arcStart.x, slice.arcStart.y, x, y, paint);
            } else {
                // arcMid and arcEnd share a y, so only x moves along the horizontal run.
                float y = slice.arcMid.y;
                float x = slice.arcMid.x + (animProgress - 0.5F) * 2 * (slice.arcEnd.x - slice.arcMid.x);
                canvas.drawLine(slice.arcStart.x, slice.arcStart.y, slice.arcMid.x, slice.arcMid.y, paint);
                canvas.drawLine(slice.arcMid.x, slice.arcMid.y, x, y, paint);
            }
        } else {
            canvas.drawLine(slice.arcStart.x, slice.arcStart.y, slice.arcMid.x, slice.arcMid.y, paint);
            canvas.drawLine(slice.arcMid.x, slice.arcMid.y, slice.arcEnd.x, slice.arcEnd.y, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(slice.arcEnd.x, slice.arcEnd.y, 6, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            // Alpha runs from 0 at 0.5 to 255 at 1; for example, 0.75 gives 127.
            int alpha = (int) (255 * (animProgress * 2 - 1));
            paint.setAlpha(alpha);
            paint.setTextSize(textSize);
            // The title is drawn at textSize, and the value below it at minTextSize.
            canvas.drawText(slice.title, slice.titlePos.x, slice.titlePos.y, paint);

            paint.setColor(slice.color);
            // setColor also sets the alpha, so the fade is applied again for the value text.
            paint.setAlpha(alpha);
            paint.setTextSize(minTextSize);
            canvas.drawText(slice.value, slice.valuePos.x, slice.valuePos.y, paint);
            // Restores text color and size for whatever uses the shared paint next.
            paint.setColor(textColor);
            paint.setTextSize(textSize);
        }
    }

    // 计算每个扇区标注折线的端点以及文字的位置
    private void layoutLabels(final float startAngle, float cx, float cy, float radius, float labelOffset) {
        int width = ringWidth;//半环宽度
        int margin = width / 2;//方框边距

        double angle;//角度

        int size = slices.size();

        float fromRadius = radius;//起始半径
        float toRadius = radius + width * 1.2F;//折线圆圈半径
        float textRadius = fromRadius + margin * 3;//文字的方框的中点横坐标是与圆环外围保持3根线的距离
        // degree is the angle that a band of height 2 * margin subtends at textRadius, and labelSweep
        // is that angle as a fraction of the circle. Example: margin 25 and textRadius 150 give
        // about 18.9 degrees, or 0.053.
        double degree = Math.toDegrees(Math.atan2(margin, textRadius)) * 2;//一个height的高度所对应的角度
        float labelSweep = (float) (degree / 360.0f);//把度数转为百分比

        //从最后一个色块往前累加占比，直到累计占比足以放下对应数量的标注
        float currentDividedCircle = 0.0F;
        // rightToDown stays at size when no trailing group has room, and then every slice is
        // labelled at its midpoint. Example with labelSweep 0.05 and sweeps 0.9, 0.06, 0.02, 0.02:
        // the suffix sums 0.02, 0.04 and 0.10 fall short of 0.05, 0.10 and 0.15, and the full 1.0
        // exceeds 0.20, so the loop stops at index 0.
        int i = size - 1;
        int rightToDown = size;
        for (; i >= 0; i--) {
            currentDividedCircle += slices.get(i).sweep;
            if (currentDividedCircle >= (size - i) * labelSweep) {
                rightToDown = i;
                break;
            }
        }

        if (rightToDown != size) {
            float maxDividedRatio = currentDividedCircle;//最大瓜分的百分比。
            // extra is half the amount by which the slices after rightToDown fall short of their
            // label room; in the example it is 0.5 × (0.9 + 3 × 0.05 − 1.0) = 0.025.
            float extra = 0.5F * (slices.get(rightToDown).sweep + ((size - rightToDown - 1) * labelSweep - maxDividedRatio));
            // When slice rightToDown is wide enough for its own label, it leaves the fanned group;
            // in the example 0.025 < 0.425, so rightToDown becomes 1 and only slices 1 to 3 are
            // fanned.
            if (extra < (slices.get(rightToDown).sweep - labelSweep) * 0.5F) {
                rightToDown += 1;//跨象限一格,往右上角再拖一格，怕重叠。
            }
            //这些色块的标注按固定角度间隔依次排开
            float currentArea = extra * 360.0F + this.startAngle;
            // The fan starts extra of a turn clockwise past startAngle and steps back by degree
            // for each label; in the example, with degree 18, slices 3, 2 and 1 bend at -81, -99
            // and -117 degrees.
            float sliceAngle = startAngle;
            for (i = size - 1; i >= rightToDown; i--) {
                PieSlice slice = slices.get(i);
                // sliceAngle walks back from startAngle, which is also where the last slice ends.
                // The line starts at the slice's own midpoint and bends toward the spread angle.
                double startRad = Math.toRadians(sliceAngle - 360.0f * slice.sweep / 2);//当前色块中点的角度，标线的开始点
                angle = Math.toRadians(currentArea);

                // arcStart lies on the ring edge at the slice midpoint and arcMid on the toRadius
                // circle at the fan angle. arcEnd lies labelOffset further out horizontally, to
                // the right when the bend is on the right half. Coordinates are truncated to whole
                // pixels.
                slice.arcStart = new Point((int) (cx + radius * Math.cos(startRad)), (int) (Math.sin(startRad) * radius + cy));
                slice.arcMid = new Point((int) (cx + toRadius * Math.cos(angle)), (int) (cy + toRadius * Math.sin(angle)));
                slice.arcEnd = new Point((int) (cx + toRadius * Math.cos(angle) + (Math.cos(angle) >= 0 ? labelOffset : -labelOffset)), (int) (cy + toRadius * Math.sin(angle)));

                boolean isRight = Math.cos(angle) >= 0;

                paint.setTextSize(textSize);
                float offsetX = paint.measureText(slice.title);
                float offsetY = textSize / 2;
                offsetX /= 2;

                paint.setTextSize(minTextSize);
                float valueOffsetX = paint.measureText(slice.value);
                float valueOffsetY = minTextSize / 2;
                valueOffsetX /= 2;

                // The paint centres text, so each text centre is placed half its width inside
                // arcEnd, ending 2 px short of the line end. The title baseline sits half textSize
                // above the line, plus 5 px; the value baseline sits about minTextSize below it.
                slice.titlePos = new Point((int) (isRight ? slice.arcEnd.x - offsetX - 2 : slice.arcEnd.x + offsetX + 2), (int) (slice.arcEnd.y - offsetY + 5));
                slice.valuePos = new Point((int) (isRight ? slice.arcEnd.x - valueOffsetX - 2 : slice.arcEnd.x + valueOffsetX + 2), (int) (slice.arcEnd.y + valueOffsetY + valueOffsetY));
                paint.setTextSize(textSize);

                // sliceAngle moves to the previous slice's end, and the fan angle moves one label
                // step counterclockwise.
                sliceAngle -= slice.sweep * 360.0f;
                currentArea -= degree;
            }
        }

        // The remaining slices are labelled at their own midpoints. currentDividedCircle is reused
        // as the running start angle in degrees.
        currentDividedCircle = startAngle;
        // The remaining slices bend at their own mid angle, so the first segment runs straight out
        // from the ring; for example, a 0.25 first slice starting at -90 is labelled at -45
        // degrees, upper right.
        for (i = 0; i < rightToDown; i++) {
            PieSlice slice = slices.get(i);
            angle = currentDividedCircle + (slice.sweep * 360.0F / 2);
            angle = Math.toRadians(angle);

            slice.arcStart = new Point((int) (cx + radius * Math.cos(angle)), (int) (cy + radius * Math.sin(angle)));
            slice.arcMid = new Point((int) (cx + toRadius * Math.cos(angle)), (int) (cy + toRadius * Math.sin(angle)));
            slice.arcEnd = new Point((int) (cx + toRadius * Math.cos(angle) + (Math.cos(angle) >= 0 ? labelOffset : -labelOffset)), (int) (cy + toRadius * Math.sin(angle)));

            boolean isRight = Math.cos(angle) >= 0;

            paint.setTextSize(textSize);
            float offsetX = paint.measureText(slice.title);
            float offsetY = textSize / 2;
            offsetX /= 2;

            paint.setTextSize(minTextSize);
            float valueOffsetX = paint.measureText(slice.value);
            float valueOffsetY = minTextSize / 2;
            valueOffsetX /= 2;

            slice.titlePos = new Point((int) (isRight ? slice.arcEnd.x - offsetX - 2 : slice.arcEnd.x + offsetX + 2), (int) (slice.arcEnd.y - offsetY + 5));
            slice.valuePos = new Point((int) (isRight ? slice.arcEnd.x - valueOffsetX - 2 : slice.arcEnd.x + valueOffsetX + 2), (int) (slice.arcEnd.y + valueOffsetY + valueOffsetY));
            paint.setTextSize(textSize);

            currentDividedCircle = currentDividedCircle + slice.sweep * 360.0F;
        }
    }
}
