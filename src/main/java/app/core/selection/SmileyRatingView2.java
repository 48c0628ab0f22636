/*
 * Draws a horizontal smiley rating slider: placeholder faces sit in five equal columns along a
 * track, and a coloured thumb face slides over them while its mouth and eyes morph between
 * neighbouring expressions. onMeasure sizes everything from the measured width, lays out the faces
 * and places the thumb at the selected fraction. A tap on a face or the end of a drag starts a 250
 * ms animation, and each animation frame feeds onThumbMoved. updateFace serves both the
 * placeholders and the thumb, and it also sets facePaint's colour and activeFace/activeScale,
 * which onDraw reads to shrink the placeholder under the thumb and highlight its label. When the
 * animation ends, the listeners receive the settled index.
 */
package app.core.selection;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.StringRes;
import app.res.Styleable;
import app.ui.badge.SmileyFace;
import app.ui.badge.SmileyFaceMorpher;
import app.ui.badge.SmileyFaceSet;
import app.ui.badge.SmileyPoint;
import com.android.droidinfinity.commonutilities.widgets.drawable.AbstractIconView;

import java.util.HashMap;
import java.util.Map;

public class SmileyRatingView2 extends AbstractIconView implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private float viewWidth;
    private float faceDiameter;
    private float touchRadius;
    /**
     * Leftmost and rightmost x reachable by the thumb centre; set in layoutFaces and used to map
     * an x position to a 0..1 progress.
     */
    private float trackStart;
    private float trackEnd;

    /**
     * Finger x from the previous ACTION_DOWN or ACTION_MOVE, so each move shifts the thumb by only
     * the finger's change since the last event.
     */
    private float lastTouchX;

    private int terribleColor;
    private int badColor;
    private int normalColor;

    private int drawingColor;
    private int placeHolderBackgroundColor;

    private float strokeWidth;
    private TouchTracker touchTracker;
    private int placeHolderSmileColor = -1;
    /**
     * One drawing state per face, rebuilt on every layoutFaces pass; onDraw reads the first and
     * last to draw the track line.
     */
    private FaceState[] faceStates = new FaceState[faceKeys.length];
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SmileyPoint> faceMap = new HashMap<>();
    private Paint drawingPaint = new Paint();
    private Paint facePaint = new Paint();
    private Paint debugFillPaint = new Paint();
    private Paint debugStrokePaint = new Paint();
    private SmileyFaceSet faceSet;
    /**
     * Centre of the moving coloured face; x is driven by drags and the animator, y is fixed at
     * touchRadius in onMeasure.
     */
    private SmileyPoint thumbState = new SmileyPoint();
    /**
     * Mouth and eye outline of the thumb face, rebuilt by updateFace; while it is empty, onDraw
     * draws no placeholders.
     */
    private Path smilePath = new Path();
    private Paint placeHolderSmilePaint = new Paint();
    private Paint trackStrokePaint = new Paint();
    private Paint placeHolderBackgroundPaint = new Paint();
    private ValueAnimator animator = new ValueAnimator();
    private FloatEvaluator floatEvaluator = new FloatEvaluator();
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private Matrix matrix = new Matrix();
    private RectF pathBounds = new RectF();
    private RectF hitRect = new RectF();
    private Path transformedPath = new Path();
    private Paint labelPaint = new Paint();

    private int selectedIndex = 0;
    /**
     * Index the animator is heading to, or -1 before any selection; used to skip repeated taps and
     * to choose the starting fraction in onMeasure.
     */
    private int targetIndex = -1;
    @SuppressLint("WrongConstant")
    private int notifiedIndex = -1;

    /**
     * Placeholder face the thumb currently covers, and that face's shrink scale; both are written
     * by setActiveFace through updateFace.
     */
    private int activeFace = 0;
    private boolean dragging = false;
    private OnRatingChangedListener ratingChangedListener = null;

    private OnRatingSettledListener settledListener = null;

    private float activeScale = 1.0f;

    // ==================================================
    // LIFECYCLE
    // ==================================================

    public SmileyRatingView2(Context context) {
        // This constructor reads no attributes, so the colour fields keep their field defaults
        // when initPaints runs.
        super(context);
        initPaints();
    }

    public SmileyRatingView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Only the colours are read here; the paints get them later in onFinishInflate, after
        // inflation has finished.
        readAttributes(attributeSet);
    }

    public SmileyRatingView2(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(attributeSet);
    }

    // ==================================================
    // FACE BUILDING
    // ==================================================

    private SmileyRatingView2.FaceState createFaceState(int index, float centerY) {

        // Builds a placeholder face by running the shared morph at its own fixed progress. For
        // example, index 2 gives progress 0.5, so its x is halfway between trackStart and
        // trackEnd.
        SmileyRatingView2.FaceState faceState =
                new SmileyRatingView2.FaceState();

        faceState.faceIndex = index;

        updateFace(faceSet, index * 0.25f, strokeWidth, trackStart, trackEnd, faceState.point, faceState.smilePath, centerY);

        // updateFace sets only x, so y is filled in here; with a null faceSet the point keeps x at
        // 0.
        faceState.point.y = centerY;

        return faceState;
    }

    // ==================================================
    // TOUCH INTERACTION
    // ==================================================

    private void selectFaceAt(float x, float y) {
        // Uses a horizontal band around each face centre. If bands overlap, every matching face
        // starts an animation, and the last match in iteration order wins.
        for (int i : faceMap.keySet()) {
            SmileyPoint point = faceMap.get(i);
            if (isTouchingFace(point.x, point.y, x, y, touchRadius)) {
                animateToFace(i, point, true);
            }
        }

    }

    // ==================================================
    // FACE COLOR & SMILE LOGIC
    // ==================================================

    private void setActiveFace(float ratio, int a, int b) {

        // Splits one segment's local progress in half. Near face a the scale rises from 0 toward
        // 0.8, and near face b it falls back to 0. For example, ratio 0.25 gives local 0.5 and a
        // scale of 0.4 for face a, while ratio 0.75 gives 1 - 0.5 and the same 0.4 for face b.
        if (ratio < .5f) {

            float local = ratio
                    * 2f;

            activeScale =
                    scaleFactor(local);

            activeFace = a;

        } else {

            float local =
                    (ratio - 0.5f)
                            * 2f;

            activeScale =
                    scaleFactor(
                            1f - local);

            activeFace = b;
        }
    }

    /**
     * Taps pass notify=true and are ignored when the face is already the target; snaps and
     * setRating always restart the animation from the thumb's current x.
     */
    private void animateToFace(int index, SmileyPoint point, boolean notify) {
        if (targetIndex == index && notify) {
            return;
        }
        selectedIndex = index;
        targetIndex = selectedIndex;
        // The animator sweeps from the thumb's current x to the face's x, and onAnimationUpdate
        // redraws the thumb along the way.
        animator.setFloatValues(thumbState.x, point.x);
        animator.start();

    }

    /**
     * Reads the five colours from the styled attributes, falling back to theme colours. A null
     * attribute set, or any exception, leaves the fields unchanged.
     */
    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet == null)
            return;

        try {
            TypedArray array = getContext().obtainStyledAttributes(attributeSet, Styleable.SmileyRatingView);

            terribleColor = array.getColor(Styleable.SmileyRatingView_srv_terribleColor, AppThemeUtils.getResourceColor(getContext(), Color2.color_very_high));

            badColor = array.getColor(Styleable.SmileyRatingView_srv_badColor, AppThemeUtils.getResourceColor(getContext(), Color2.color_high));

            normalColor = array.getColor(Styleable.SmileyRatingView_srv_normalColor, AppThemeUtils.getResourceColor(getContext(), Color2.color_less));

            drawingColor = array.getColor(Styleable.SmileyRatingView_srv_drawingColor, AppThemeUtils.getBackgroundColor(getContext()));

            placeHolderSmileColor = array.getColor(Styleable.SmileyRatingView_srv_placeHolderSmileColor, AppThemeUtils.getBackgroundColor(getContext()));

            placeHolderBackgroundColor = array.getColor(Styleable.SmileyRatingView_srv_placeHolderBackgroundColor, AppThemeUtils.getBackgroundTertiaryColor(getContext()));

            array.recycle();
        } catch (Exception ignored) {

        }
    }

    // ==================================================
    // INTERNAL FACE MORPHING
    // ==================================================

    private void updateFace(SmileyFaceSet smileyFaceSet, float progress, float strokeWidth, float start, float end, SmileyPoint point, Path facePath, float height) {
        // Shared morph for a face at a given progress (0..1). It sets point.x along the track,
        // rebuilds facePath from the two nearest mouth shapes and the eyes, and as side effects
        // sets facePaint's colour and activeFace/activeScale.
        if (smileyFaceSet == null) {
            return;
        }
        // Linear position on the track. For example, with trackStart 68.9 and trackEnd 620.1,
        // progress 0.5 gives x 344.5.
        float lineX = floatEvaluator.evaluate(progress, start, end);

        point.x = lineX;

        float relative = lineX - height;

        float local;
        int facePower;

        // Picks one of four quarter segments and rescales it to local 0..1. For example, progress
        // 0.6 falls in the third branch with local (0.6-0.5)*4 = 0.4, morphing mouth 2 toward
        // mouth 3 with facePower 3. A progress of exactly 0.25 lands in the lowest branch with
        // local 1.
        if (progress > .75f) {
            local = (progress - .75f) * 4f;
            setActiveFace(local, 3, 4);
            facePaint.setColor(normalColor);
            morphPath(relative, local, facePath, smileyFaceSet.getMouth(3), smileyFaceSet.getMouth(4), floatEvaluator);
            facePower = 4;
        } else if (progress > .5f) {
            local = (progress - .5f) * 4f;
            setActiveFace(local, 2, 3);
            facePaint.setColor(normalColor);
            morphPath(relative, local, facePath, smileyFaceSet.getMouth(2), smileyFaceSet.getMouth(3), floatEvaluator);
            facePower = 3;
        } else if (progress > .25f) {
            local = (progress - .25f) * 4f;
            setActiveFace(local, 1, 2);
            // Only the two lower segments blend colours: terrible to bad, then bad to normal. The
            // upper two stay at normalColor.
            facePaint.setColor((int) colorEvaluator.evaluate(local, badColor, normalColor));
            morphPath(relative, local, facePath, smileyFaceSet.getMouth(1), smileyFaceSet.getMouth(2), floatEvaluator);
            facePower = 1;
        } else {
            local = progress * 4f;
            setActiveFace(local, 0, 1);
            facePaint.setColor((int) colorEvaluator.evaluate(local, terribleColor, badColor));
            morphPath(relative, local, facePath, smileyFaceSet.getMouth(0), smileyFaceSet.getMouth(1), floatEvaluator);
            facePower = 0;
        }

        // The same path goes in as both eye targets, so both eyes join the mouth in one path that
        // is filled in a single draw.
        morphFace(smileyFaceSet, strokeWidth, local, lineX, facePower, facePath, facePath, height);
    }

    /**
     * Sets both eye shapes for the given fraction and facePower, then places them at fixed
     * multiples of strokeWidth. For example, with strokeWidth 3.125, startX 344.5 and height 50,
     * the eyes get radius 7.8125, x values 328.875 and 360.125, and y 35.
     */
    private void morphFace(SmileyFaceSet smileyFaceSet, float strokeWidth, float fraction, float startX, int facePower, Path firstEyePath, Path secondEyePath, float height) {


                SmileyFace face1, face2;
                face1 = smileyFaceSet.getEye(0);
                SmileyFaceMorpher.morph(face1, floatEvaluator, fraction, facePower);
                face2 = smileyFaceSet.getEye(1);
                SmileyFaceMorpher.morph(face2, floatEvaluator, fraction, facePower);
                face2.radius =
                        face1.radius =
                                2.5f * strokeWidth;

                face1.center.x =
                        11f * strokeWidth + startX - height;
                face1.center.y =
                        0.7f * height;

                face2.center.x =
                        21f * strokeWidth + startX - height;
                face2.center.y =
                        0.7f * height;

                face1.addTo(firstEyePath);
                face2.addTo(secondEyePath);
    }

    /**
     * Centres text horizontally on centerX and vertically on the given line. Because ascent is
     * negative, subtracting half of descent+ascent moves the baseline down by half the glyph
     * height.
     */
    private void drawCenteredText(String text, float centerX, float baseline, Paint paint, Canvas canvas) {

        float width = paint.measureText(text);

        float x = centerX - width / 2f;

        float y = baseline - (paint.descent() + paint.ascent()) / 2f;

        canvas.drawText(text, x, y, paint);
    }

    // ==================================================
    // HIT TEST
    // ==================================================

    private boolean isTouchingFace(float centerX, float centerY, float touchX, float touchY, float touchRadius) {
        // The box spans the view's full measured height, so in effect only the horizontal distance
        // from the face centre decides a hit.
        hitRect.set(centerX - touchRadius, 0, centerX + touchRadius, getMeasuredHeight());
        return hitRect.contains(touchX, touchY);
    }

    // ==================================================
    // SCALE CONTROL
    // ==================================================

    private float scaleFactor(
            float ratio) {

        // Gives 0 when the thumb sits exactly on a face and 0.8 at the midpoint between two faces.
        return 0.8f * ratio;
    }

    /**
     * Every face except the one under the thumb keeps the fixed 0.8 scale.
     */
    private float scaleForFace(
            int face) {

        if (face == activeFace)
            return activeScale;

        return 0.8f;
    }

    // ==================================================
    // TEXT LABEL RESOURCE
    // ==================================================

    public static int getLabelResource(
            int face) {

        // Maps a face index 0..4 to its label string; any other value gives -1.
        switch (face) {

            case 0:
                return StringRes.label_terrible;

            case 1:
                return StringRes.label_bad;

            case 2:
                return StringRes.label_okay;

            case 3:
                return StringRes.label_good;

            case 4:
                return StringRes.label_great;
        }

        return -1;
    }

    // ==================================================
    // FACE LAYOUT
    // ==================================================

    private void layoutFaces() {
        // Splits the width into five columns and aligns the track ends with the first and last
        // column centres. For example, width 689 with diameter 100 gives columnSpace 137.8 and
        // offset 18.9, so trackStart is 68.9 and trackEnd is 620.1, which equals 68.9 + 4 × 137.8.
        faceMap.clear();

        float columnSpace = viewWidth / 5;
        float firstCenter = columnSpace / 2f;

        float faceOffset = (columnSpace - faceDiameter) / 2f;

        trackStart = (faceDiameter / 2f) + faceOffset;

        trackEnd = viewWidth - (faceDiameter / 2f) - faceOffset;

        for (int i = 0; i < faceKeys.length; i++) {
            // Each createFaceState call also updates activeFace/activeScale and facePaint, so the
            // thumb's own updateFace must run after this loop.
            faceStates[i] = createFaceState(i, touchRadius);
            float x = firstCenter + i * columnSpace;
            float y = touchRadius;
            faceMap.put(faceKeys[i], new SmileyPoint(x, y));
        }
    }

    // ==================================================
    // THUMB MOVEMENT
    // ==================================================

    private void onThumbMoved(float x) {

        try {

            // Converts x to track progress. For example, x 234.26 on the 68.9..620.1 track gives
            // 0.3. Positions outside 0..1 are dropped, so a drag past either end leaves the thumb
            // at its last in-range spot.
            float fraction = (x - trackStart) / (trackEnd - trackStart);

            if (fraction >= 0 && fraction <= 1) {

                updateFace(faceSet, fraction, strokeWidth, trackStart, trackEnd, thumbState, smilePath, touchRadius);

                invalidate();
            }

        } catch (Exception ignored) {

        }
    }

    private float getSelectedFraction() {

        // Progress to start the thumb at: index i maps to i × 0.25, and the middle (0.5) is used
        // when nothing has been targeted yet or the index is out of range.
        if (targetIndex == -1)
            return 0.5f;

        switch (targetIndex) {

            case 0:
                return 0f;

            case 1:
                return 0.25f;

            case 2:
                return 0.5f;

            case 3:
                return 0.75f;

            case 4:
                return 1f;
        }

        return 0.5f;
    }

    /**
     * Called from onFinishInflate, after the constructor has read the attribute colours these
     * paints use, or from the single-context constructor, which reads none.
     */
    private void initPaints() {

        // The tracker needs the display density to measure finger travel in dp.
        touchTracker = TouchTracker
                .create(
                        getResources()
                                .getDisplayMetrics()
                                .density);

        labelPaint.setColor(AppThemeUtils.getPrimaryTextColor(getContext()));
        labelPaint.setTypeface(AppThemeUtils.getBoldTypeface(getContext()));

        drawingPaint.setAntiAlias(true);
        drawingPaint.setStrokeWidth(3f);
        drawingPaint.setColor(drawingColor);
        drawingPaint.setStyle(
                Paint.Style.FILL);

        debugFillPaint.setColor(Color.RED);
        debugFillPaint.setStyle(
                Paint.Style.FILL);

        debugStrokePaint.setColor(Color.BLUE);
        debugStrokePaint.setStyle(
                Paint.Style.STROKE);

        facePaint.setStyle(
                Paint.Style.FILL);

        placeHolderSmilePaint.setColor(placeHolderSmileColor);
        placeHolderSmilePaint.setStyle(Paint.Style.FILL);

        placeHolderBackgroundPaint.setColor(placeHolderBackgroundColor);
        placeHolderBackgroundPaint.setStyle(Paint.Style.FILL);

        trackStrokePaint.setColor(placeHolderBackgroundColor);
        trackStrokePaint.setStyle(
                Paint.Style.STROKE);

        // Sets up the snap animation once here; this view is both its frame listener and its end
        // listener.
        animator.setDuration(250);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    // ==================================================
    // SNAP
    // ==================================================

    private void snapToNearestFace() {
        // Finds the face column closest to the thumb's x. A tie keeps the face seen first in the
        // map's iteration order.
        float minDifference = Integer.MAX_VALUE;
        int closestIndex = 4;
        SmileyPoint closestPoint = null;

        for (int i : faceMap.keySet()) {
            SmileyPoint point = faceMap.get(i);
            float distance = Math.abs(point.x - thumbState.x);

            if (minDifference > distance) {
                minDifference = distance;
                closestIndex = i;
                closestPoint = point;
            }
        }
        // notify is false, so the snap animates even when the closest face is already the target.
        animateToFace(closestIndex, closestPoint, false);
    }

    // ==================================================
    // PUBLIC API
    // ==================================================

    @SuppressLint("WrongConstant")
    public int getRating() {
        // Ratings are the zero-based selected index plus one, so they run from 1 to 5.
        return getSelectedIndex() + 1;
    }

    public void setRating(int rating) {
        // Animates to the face whose map key equals the argument, with no range check.
        animateToFace(rating, faceMap.get(rating), false);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    // ==================================================
    // ANIMATION CALLBACKS
    // ==================================================

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    /**
     * Runs after a tap, snap or setRating settles. The rating-changed listener is reached only
     * when a settled listener is set, and neither fires again for an index already reported.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onAnimationEnd(Animator animator) {
        if (settledListener != null) {
            if (notifiedIndex == getSelectedIndex()) {
                return;
            }
            notifiedIndex = selectedIndex;
            settledListener.onRatingSettled(notifiedIndex);
            if (ratingChangedListener != null) {
                ratingChangedListener
                        .onRatingChanged(
                                getRating());
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    /**
     * Every animation frame moves the thumb through the same path a drag uses, so the morph and
     * colour follow the animated x.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null)
            return;
        float value = (float) valueAnimator.getAnimatedValue();
        onThumbMoved(value);
    }

    // ==================================================
    // DRAW
    // ==================================================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the track between the first and last placeholder centres. Each placeholder is then
        // drawn as a circle plus its smile path, scaled around the path's own centre by
        // scaleForFace.
        SmileyPoint point1 = faceStates[0].point;
        SmileyPoint point2 = faceStates[faceStates.length - 1].point;
        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, trackStrokePaint);
        for (FaceState state : faceStates) {

            if (!smilePath.isEmpty()) {

                float scale = scaleForFace(state.faceIndex);

                SmileyPoint point = state.point;

                float radius = (faceDiameter / 2f) * scale;

                canvas.drawCircle(point.x, point.y, radius, placeHolderBackgroundPaint);

                // clear previous transformation
                matrix.reset();

                // compute path bounds
                state.smilePath.computeBounds(pathBounds, true);

                // scale smile around its center
                matrix.setScale(scale /* scale x */, scale /* scale y */, pathBounds.centerX(), pathBounds.centerY());

                transformedPath.reset();

                transformedPath.addPath(state.smilePath, matrix);

                canvas.drawPath(transformedPath, placeHolderSmilePaint);

                // Scale 0.8 gives 0.03, so the label stays close to the placeholder colour at 0.2
                // of the way to the text colour and sits 0.73 diameters below the centre. Scale 0
                // gives 0.15, so the label under the thumb takes the full primary text colour and
                // drops to 0.85 diameters.
                float faceOffsetPercentage = 0.15f - 0.15f * scale;

                labelPaint.setColor((int) colorEvaluator.evaluate(faceOffsetPercentage / 0.15f, placeHolderBackgroundColor, AppThemeUtils.getPrimaryTextColor(getContext())));

                drawCenteredText(getContext().getString(getLabelResource(state.faceIndex)), point.x, point.y + (faceDiameter * (faceOffsetPercentage + 0.7f)), labelPaint, canvas);
            }
        }
        // The thumb is drawn last so it covers the placeholder it sits on; its filled path uses
        // drawingPaint over facePaint's circle.
        canvas.drawCircle(thumbState.x, thumbState.y, faceDiameter / 2f, facePaint);
        if (!smilePath.isEmpty()) {
            canvas.drawPath(smilePath, drawingPaint);
        }
    }

    // ==================================================
    // MEASURE
    // ==================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paints are set up here so that the colours read by the attribute constructors are
        // already in place.
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Sizes are fixed ratios of the width. For example, width 689 gives diameter 100, touch
        // radius 50, stroke 3.125, label size about 22.2, and a measured height of round(100 + 48)
        // = 148.
        faceDiameter = viewWidth / 6.89f;
        touchRadius = faceDiameter / 2f;
        thumbState.y = touchRadius;

        strokeWidth = faceDiameter / 32f;
        labelPaint.setTextSize(faceDiameter / 4.5f);
        // faceSet must be rebuilt before layoutFaces, because createFaceState does nothing useful
        // while it is null.
        faceSet =
                SmileyFaceSet
                        .create(
                                Math.round(
                                        viewWidth),
                                Math.round(
                                        faceDiameter));

        setMeasuredDimension(Math.round(viewWidth), (int) Math.round(faceDiameter + faceDiameter * .48));
        layoutFaces();
        trackStrokePaint.setStrokeWidth(faceDiameter * 0.05f);
        // Runs after layoutFaces so that trackStart/trackEnd are current and the active-face state
        // reflects the thumb, not the last placeholder built.
        updateFace(faceSet, getSelectedFraction(), strokeWidth, trackStart, trackEnd, thumbState, smilePath, touchRadius);
    }

    // ==================================================
    // TOUCH
    // ==================================================

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        int action =
                event.getAction();

        float x = event.getX();
        float y = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                touchTracker.onDown(x, y);

                // A drag starts only when the finger lands within the thumb's column band.
                dragging =
                        isTouchingFace(
                                thumbState.x,
                                thumbState.y,
                                x,
                                y,
                                touchRadius);

                break;

            case MotionEvent.ACTION_MOVE:

                touchTracker.onMove(x, y);

                // The thumb follows the finger only after the tracker reports more than 20 dp of
                // travel from the down point. The shift is the finger's change since the previous
                // event.
                if (touchTracker.hasMoved() && dragging)
                    onThumbMoved(thumbState.x - (lastTouchX - x));

                break;

            case MotionEvent.ACTION_UP:

                dragging = false;

                touchTracker
                        .onTouchUp(x, y);

                // An up without movement selects the face under the finger; after a drag, the
                // thumb snaps to the nearest face instead.
                if (!touchTracker
                        .hasMoved()) {

                    selectFaceAt(x, y);

                } else {

                    snapToNearestFace();
                }

                return true;

            default:

                return true;
        }

        // Reached only after DOWN and MOVE, which keeps lastTouchX in step with the finger during
        // a drag.
        lastTouchX = x;

        return true;
    }

    // ==================================================
    // INTERFACES
    // ==================================================

    public interface OnRatingChangedListener {
        void onRatingChanged(int rating);
    }

    public interface OnRatingSettledListener {
        void onRatingSettled(int rating);
    }

    // ==================================================
    // TOUCH TRACKER
    // ==================================================

    private static class TouchTracker {

        /**
         * Records where and when a touch began, and decides whether it became a movement (more
         * than 20 dp) or stopped being a click (movement, or more than 200 ms held).
         */
        private float downX;
        private float downY;
        private long downTime;
        private boolean moved = false;
        private boolean clickable = true;

        private final float density;

        // ==================================================
        // CONSTRUCTOR
        // ==================================================

        TouchTracker(float density) {
            this.density = density;
        }

        // --------------------------------------------------
        // DISTANCE
        // --------------------------------------------------

        private float distanceTo(float xPoint1, float yPoint1, float xPoint2, float yPoint2) {

            // Euclidean distance in pixels converted to dp. For example, a 30 px by 40 px offset
            // is 50 px, which at density 2 is 25 dp and counts as movement.
            float _x = xPoint1 - xPoint2;

            float _y = yPoint1 - yPoint2;

            _x = _x * _x;

            _y = _y * _y;

            float distance = (float) Math.sqrt(_x + _y);

            return toDp(distance);
        }

        // --------------------------------------------------
        // FACTORY METHOD
        // --------------------------------------------------

        public static TouchTracker create(float density) {
            return new TouchTracker(density);
        }

        // --------------------------------------------------
        // PIXEL TO DP
        // --------------------------------------------------

        private float toDp(float pixels) {
            return pixels / density;
        }

        // --------------------------------------------------
        // MOVE
        // --------------------------------------------------

        public void onMove(
                float x,
                float y) {

            float distance =
                    distanceTo(
                            downX,
                            downY,
                            x,
                            y);

            long elapsed =
                    System.currentTimeMillis()
                            - downTime;

            // Once set, moved stays true until the next onDown resets it.
            if (!moved) {

                if (distance > 20F) {

                    moved = true;
                }
            }

            if (elapsed > 200L || moved) {

                clickable = false;
            }
        }

        boolean hasMoved() {
            return moved;
        }

        // --------------------------------------------------
        // DOWN
        // --------------------------------------------------

        public void onDown(
                float x,
                float y) {

            downX = x;

            downY = y;

            moved = false;

            clickable = true;

            downTime =
                    System.currentTimeMillis();
        }

        // --------------------------------------------------
        // UP
        // --------------------------------------------------

        public boolean onTouchUp(
                float x,
                float y) {

            // Treats the release point as a final move, so a fast flick that skipped move events
            // still counts its travel.
            onMove(x, y);

            return clickable;
        }
    }

    // ==================================================
    // FACE STATE
    // ==================================================

    private static class FaceState {

        /**
         * A placeholder face's centre and smile outline, filled once per layout by
         * createFaceState; faceIndex picks the label and the scale.
         */
        SmileyPoint point =
                new SmileyPoint();

        Path smilePath = new Path();

        int faceIndex;
    }

}
