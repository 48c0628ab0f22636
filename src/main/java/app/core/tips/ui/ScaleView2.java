/*
 * A horizontal ruler that draws a tick for each integer from minValue to maxValue, pixelsPerUnit
 * apart and shifted by scrollOffset. Long labelled ticks fall every 10 and medium ticks every 5,
 * and a fixed marker line sits at the horizontal center. The value under the marker is (centerX −
 * scrollOffset) / (10 × pixelsPerUnit). Each touch event reports that value minus the static
 * offset to the listener and then moves scrollOffset by the drag. setValue positions a value at
 * the next draw, while dispatchValue positions it at the next onSizeChanged.
 */
package app.core.tips.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.Dimen;
import app.res.Styleable;

public class ScaleView2 extends View {

    /**
     * viewWidth is static, so every instance shares it and the last onSizeChanged wins; each
     * instance keeps its own pixelsPerUnit. 480/67 only matters before the first layout.
     * indicatorHeight is taken from it in initPaints and is not recalculated.
     */
    static int viewWidth = 480;
    private float pixelsPerUnit = 480 / 67f;
    /**
     * Static, so every instance subtracts the same amount from the values it reports.
     */
    public static float offset = 0f;
    private Paint tickPaint;
    private Paint textPaint;
    private Paint fadePaint;
    private Paint markPaint;

    /**
     * Top of every tick and of the marker line; nothing here changes it from 0.
     */
    float tickY = 0;
    float smallLineSize;
    float mediumLineSize;
    float largeLineSize;
    float markLineSize;
    /**
     * X position where the current drag direction began; the backward threshold is measured from
     * it.
     */
    float anchorX = 0;
    float touchX = 0;
    float lastX = 0;
    int centerX;
    int width, height, smallLineColor, mediumLineColor, largeLineColor, markLineColor;
    String unitText;
    /**
     * X position of minValue's tick; a backward drag clamps it at 0, while a forward drag has no
     * bound.
     */
    private float scrollOffset = 0;
    //滑动方向的标记
    boolean movingForward = false;
    boolean movingBackward = false;
    int textColor;
    private ValueListener listener;
    private float tickX;
    private int smallTickLength;
    private int mediumTickLength;
    private int largeTickLength;
    private float indicatorHeight = 0;
    private int textBaseline;
    private int markWidth;
    /**
     * Cleared when scrollOffset reaches 0, so further backward moves in the same gesture are
     * ignored until the next down.
     */
    private boolean touchActive;


    boolean hasPendingValue = false;
    /**
     * The -1 is replaced with 0 in readAttributes.
     */
    float value = -1;
    /**
     * Only the first dispatchValue call notifies the listener.
     */
    boolean firstChange = true;
    /**
     * Set by setValue so that onDraw converts value into scrollOffset with the current width.
     */
    boolean needsScrollUpdate = false;

    int minValue = 0;
    int maxValue = 5000;

    /**
     * Only this constructor skips setup in edit mode; onDraw and onSizeChanged also return early
     * there.
     */
    public ScaleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            readAttributes(context, attrs);
            initPaints();
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScaleView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initPaints();
    }

    public ScaleView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Must run after readAttributes, since it uses markWidth, the colors and the line sizes read
     * there.
     */
    private void initPaints() {
        //init渐变的paint
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //中间指示器的高度
        indicatorHeight = pixelsPerUnit * 10f;
        //刻度线的paint
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(markWidth / 1.5f);
        tickPaint.setAntiAlias(false);
        //刻度文字的paint
        textPaint = new TextPaint();
        textPaint.setTypeface(AppThemeUtils.getRegularTypeface(getContext()));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(Dimen.utils_hint_text_size));
        textPaint.setColor(textColor);
        //头顶指示器的paint
        markPaint = new Paint();
        markPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        markPaint.setColor(markLineColor);
        markPaint.setStrokeWidth(markWidth);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setPathEffect(new CornerPathEffect(10));
        markPaint.setAntiAlias(true);
        // Lengths are truncated to whole pixels; labels sit at twice the long tick length below
        // tickY.
        smallTickLength = (int) smallLineSize;
        mediumTickLength = (int) mediumLineSize;
        largeTickLength = (int) largeLineSize;
        textBaseline = (int) (largeLineSize * 2f);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ScaleView);

        minValue = a.getInt(Styleable.ScaleView_sv_minValue, minValue);
        maxValue = a.getInt(Styleable.ScaleView_sv_maxValue, maxValue);
        textColor = a.getColor(Styleable.ScaleView_sv_textColor,
                ResourcesCompat.getColor(getContext().getResources(), Color2.utils_primary_text_inverse, getContext().getTheme()));

        unitText = a.getString(Styleable.ScaleView_sv_unitText);
        if (unitText == null) unitText = "";
        // value starts at -1, so a fresh view reads as 0.
        if (value == -1) value = 0;

        smallLineSize = a.getDimension(Styleable.ScaleView_sv_smallLineSize,
                getResources().getDimension(Dimen.utils_scale_view_small_line_size));
        mediumLineSize = a.getDimension(Styleable.ScaleView_sv_mediumLineSize,
                getResources().getDimension(Dimen.utils_scale_view_medium_line_size));
        largeLineSize = a.getDimension(Styleable.ScaleView_sv_largeLineSize,
                getResources().getDimension(Dimen.utils_scale_view_large_line_size));
        markLineSize = a.getDimension(Styleable.ScaleView_sv_markLineSize,
                getResources().getDimension(Dimen.utils_scale_view_mark_line_height));

        markWidth = (int) getResources().getDimension(Dimen.utils_scale_view_mark_line_width);

        smallLineColor = ResourcesCompat.getColor(getResources(), Color2.utils_icon_color_inverse, getContext().getTheme());
        mediumLineColor = a.getColor(Styleable.ScaleView_sv_mediumLineColor, ResourcesCompat.getColor(getContext().getResources(), Color2.utils_icon_color_inverse, getContext().getTheme()));
        largeLineColor = a.getColor(Styleable.ScaleView_sv_largeLineColor, ResourcesCompat.getColor(getContext().getResources(), Color2.utils_icon_color_inverse, getContext().getTheme()));
        markLineColor = a.getColor(Styleable.ScaleView_sv_markLineColor, AppThemeUtils.getAccentSecondaryColor(getContext()));

        a.recycle();
    }

    //主动设置当前值
    public void setValue(float v) {
        // Defers the scroll to onDraw, where centerX and pixelsPerUnit are known. Example: width
        // 500 gives pixelsPerUnit 10 and centerX 250, so value 3 sets scrollOffset to 250 − 300 =
        // −50.
        this.value = v;
        needsScrollUpdate = true;
        invalidate();
        // The listener hears the set value, as after a drag, so the input it drives follows.
        if (listener != null) {
            listener.onValueChanged(v - offset);
        }
    }

    public void setScaleListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setUnitText(String unitText) {
        this.unitText = unitText;
        invalidate();
    }

    //滑动选择 动态改变的value
    public void dispatchValue(float value) {
        // The new position is applied only when onSizeChanged next runs; until then the drawing
        // keeps the old scrollOffset.
        this.value = value;
        //待处理：在onSizeChanged中根据value计算scrollOffset
        hasPendingValue = true;
        if (firstChange) {
            firstChange = false;
            if (listener != null) {
                //减去偏移量 减去偏移量 减去偏移量 记得！
                listener.onValueChanged(value - offset);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) return;

        //绘制中间指示器
        canvas.drawRect(0, centerX - indicatorHeight / 2f, height, centerX + indicatorHeight / 2f, fadePaint);


        //有待处理... needsScrollUpdate=true...根据当前value计算scrollOffset
        if (needsScrollUpdate) {
            needsScrollUpdate = false;
            scrollOffset = centerX - (value * 10 * pixelsPerUnit);
        }
        //重置进行绘制
        this.tickX = scrollOffset;
        //绘制刻度尺
        for (int i = minValue; i <= maxValue; i++) {
            // Ticks past the right edge stop the loop; ticks left of 0 are still drawn off screen.
            if (tickX > width) {
                break;
            }

            int lineSize;
            //大中小尺
            if (i % 10 == 0) {
                // Example: i = 30 draws a long tick labelled "3 " plus the unit, i = 25 a medium
                // tick and i = 27 a small one.
                tickPaint.setColor(largeLineColor);
                lineSize = largeTickLength;
            } else if (i % 5 == 0) {
                tickPaint.setColor(mediumLineColor);
                lineSize = mediumTickLength;
            } else {
                tickPaint.setColor(smallLineColor);
                lineSize = smallTickLength;
            }
            //绘制刻度线
            canvas.drawLine(tickX, tickY, tickX, tickY + lineSize, tickPaint);
            //刻度尺 绘制文字
            if (i % 10 == 0)
                //绘制文字大刻尺字值
                canvas.drawText(i / 10 + " " + unitText, tickX - textPaint.getTextSize() / 2f, tickY + textBaseline, textPaint);

            tickX += pixelsPerUnit;
        }

        // The marker stays at centerX regardless of scroll.
        canvas.drawLine(centerX, tickY, centerX, tickY + markLineSize, markPaint);
    }

    //控件大小变化时重新计算
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sets pixelsPerUnit to width / 50, so 50 ticks (5 labelled units) span the view: width
        // 1000 gives 20 px per tick.
        if (isInEditMode()) return;

        width = w;
        height = h;
        //刻度尺宽度
        viewWidth = w;
        //每份的宽度
        pixelsPerUnit = viewWidth / 50f;
        //再次计算中心点坐标
        centerX = w / 2;
        // A value from dispatchValue is turned into scrollOffset here, using the new centerX and
        // pixelsPerUnit.
        if (hasPendingValue) {
            hasPendingValue = false;
            //初次绘制设置scrollOffset值
            scrollOffset = centerX - (value * 10 * pixelsPerUnit);
        }
        //设置指示器的渐变
        fadePaint.setShader(new LinearGradient(0,
                0,
                width,
                indicatorHeight,
                AppThemeUtils.getResourceColor(getContext(), Color2.transparent),
                AppThemeUtils.getResourceColor(getContext(), Color2.transparent), Shader.TileMode.MIRROR));
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // Computed from scrollOffset before this event moves it, so the reported value trails the
        // drag by one event. Example: scrollOffset −50, centerX 250 and pixelsPerUnit 10 give (50
        // + 250) / 100 = 3.
        float offs = -scrollOffset;
        if (listener != null) {
            listener.onValueChanged((offs + centerX) / (10 * pixelsPerUnit) - offset);
        }

        switch (event.getAction()) {
            //手指按下
            case MotionEvent.ACTION_DOWN: {
                //注意重置逻辑变量
                touchActive = true;
                movingForward = false;
                movingBackward = false;
                anchorX = event.getX();
                lastX = event.getX();
                break;
            }
            //手指持续滑动
            case MotionEvent.ACTION_MOVE:
                //注意touchX会为负值
                touchX = event.getX();

                //向前滑动（不操作的话指针向前移动）
                if (lastX > touchX) {
                    // Reversing direction resets the anchor to the current finger position.
                    if (movingBackward) {
                        anchorX = event.getX();
                        lastX = anchorX;
                    }
                    movingForward = true;
                    movingBackward = false;
                    float delta = -(lastX - touchX);
                    // The finger moving left lowers scrollOffset, so the value rises. Moves of 1
                    // px or less break out without updating lastX, so they add up until one
                    // exceeds 1 px.
                    if (!(lastX - touchX > 1)) break;
                    scrollOffset += delta;
                    lastX = touchX;
                }
                //向回滑动（消除之前的操作）
                else {
                    if (!touchActive) break;
                    if (movingForward) {
                        anchorX = event.getX();
                        lastX = anchorX;
                    }
                    movingForward = false;
                    movingBackward = true;
                    float delta = touchX - lastX;
                    // Unlike the forward branch, this threshold is measured from anchorX, not from
                    // lastX.
                    if (!(touchX - anchorX > 1)) break;
                    scrollOffset += delta;
                    lastX = touchX;
                    //最大偏移
                    if (scrollOffset > 0) {
                        // At 0, minValue's tick sits at the left edge, so a backward drag stops at
                        // centerX / (10 × pixelsPerUnit) = 2.5 for any width, before offset is
                        // subtracted.
                        scrollOffset = 0;
                        touchActive = false;
                    }
                }
                //输出显示变化
                invalidate();
                break;
        }
        // Consumes every event, including up and cancel, which the switch ignores.
        return true;
    }

    public interface ValueListener {
        void onValueChanged(float value);
    }
}
