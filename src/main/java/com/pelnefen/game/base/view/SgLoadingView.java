/*
 * Draws an animated loading bar: a rounded track holding a progress bar image, a cloud image above
 * it, a status image below it, and five icons swinging along an upper half-ellipse. Bitmaps,
 * paints and the animator are created when the view is attached and released when it is detached,
 * and onDraw relies on that order. An endlessly repeating ValueAnimator moves the shared angle
 * field from pi down to -pi/2 radians every four seconds and requests a redraw on each frame.
 * onDraw paints back to front, and setProgress only changes the value that drawProgressArc and
 * drawStatusText read on the next frame.
 */
package com.pelnefen.game.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelnefen.game.base.util.MResource;

public class SgLoadingView extends View {
    private int viewWidth;
    private int viewHeight;

    /**
     * Track height in pixels and diameter of its rounded ends; most layout offsets derive from it,
     * with circleSize / 2 = 30 as the end radius.
     */
    private int circleSize = 60;
    /**
     * Inset of the progress bar image inside the track on every side.
     */
    private int padding = 6;
    /**
     * Starts at 94, the highest value for which drawProgressArc still draws its covering shape.
     */
    private int progress = 94;
    /**
     * The initial -90 lies below every range checked in drawFloatingIcons, so no icon appears
     * until the first animator update replaces it with a radian value.
     */
    private float angle = -90;

    /**
     * The nine bitmaps are decoded in loadBitmaps on attach and recycled on detach.
     */
    private Bitmap cloudBitmap;
    private Bitmap progressBarBitmap;
    private Bitmap iconBitmap1;
    private Bitmap iconBitmap2;
    private Bitmap iconBitmap3;
    private Bitmap iconBitmap4;
    private Bitmap iconBitmap5;
    private Bitmap downloadingBitmap;
    private Bitmap preparingBitmap;

    private Paint bitmapPaint;
    private Paint shapePaint;

    private ValueAnimator animator;

    /**
     * Kept for the resource lookups in loadBitmaps.
     */
    private Context context;

    public SgLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 设置进度
     *
     * @param progress 进度值 (0 ~ 100)
     */
    public void setProgress(int progress) {
        // Values such as 101 or -1 throw; nothing is invalidated here, so a new value shows on the
        // next frame the running animator requests.
        if (progress > 100 || progress < 0) {
            throw new IllegalStateException("Progress must in 0 to 100!");
        }

        this.progress = progress;
    }

    public SgLoadingView(Context context) {
        this(context, null);
    }

    public SgLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached because every draw helper positions itself from the view size.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制浮动图标
        drawFloatingIcons(canvas);

        // 绘制进度条轨道
        drawTrack(canvas);

        // 绘制云朵
        drawCloud(canvas);

        // 绘制进度条背景
        drawProgressBar(canvas);

        // 绘制进度条前景
        drawProgressArc(canvas);

        // 绘制状态文字
        drawStatusText(canvas);
    }

    private void drawStatusText(Canvas canvas) {
        // At 75 or below the downloading image shows, from 76 the preparing image; either is drawn
        // at natural size, centred, with its top 50 px below the track's bottom edge.
        if (progress <= 75) {
            canvas.drawBitmap(downloadingBitmap, null,
                    new Rect(viewWidth / 2 - downloadingBitmap.getWidth() / 2, viewHeight / 2 +
                            circleSize / 2 + 50, viewWidth / 2 + downloadingBitmap.getWidth() / 2,
                            viewHeight / 2 + circleSize / 2 + 50 + downloadingBitmap.getHeight()), bitmapPaint);
        } else {
            canvas.drawBitmap(preparingBitmap, null,
                    new Rect(viewWidth / 2 - preparingBitmap.getWidth() / 2, viewHeight / 2 +
                            circleSize / 2 + 50, viewWidth / 2 + preparingBitmap.getWidth() / 2,
                            viewHeight / 2 + circleSize / 2 + 50 + preparingBitmap.getHeight()), bitmapPaint);
        }
    }

    private void drawProgressBar(Canvas canvas) {
        if (null != progressBarBitmap) {
            // The image is stretched into the track band shrunk by padding: for height 600 it
            // spans y 276 to 324 and x 6 to width - 6.
            Rect rect = new Rect(padding, viewHeight / 2 - circleSize / 2 + padding, viewWidth - padding,
                    viewHeight / 2 + circleSize / 2 - padding);
            canvas.drawBitmap(progressBarBitmap, null, rect, bitmapPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The view lifecycle attaches before the first draw, so onDraw finds bitmaps, paints and
        // animator set; they are rebuilt on every attach to match the recycling on detach.
        super.onAttachedToWindow();
        // 在宿主 attach 到屏幕时加载图片资源
        loadBitmaps();

        // 初始化画笔
        initPaints();

        // 启动动画
        startAnimation();
    }

    /**
     * 绘制进度条
     *
     * @param canvas 画布
     */
    private void drawProgressArc(Canvas canvas) {

        // Above 94 nothing is drawn and the whole bar image stays visible.
        if (progress < 0 || progress > 94) {
            return;
        }
        // Pixels per progress point, where circleSize / 2 is integer 30: for width 400, per = 370
        // / 100 = 3.7.
        float per = (viewWidth - circleSize / 2) / 100f;

        // The shape is filled in the track colour after the bar image, so it hides the bar to the
        // right of the progress point.
        Path path = new Path();
        // Android angles run clockwise from the right, so 270 with sweep 180 goes top, right,
        // bottom: the convex right end.
        path.arcTo(new RectF(viewWidth - circleSize, viewHeight / 2 - circleSize / 2,
                viewWidth, viewHeight / 2 + circleSize / 2), 270, 180, false);
        // The bottom edge runs left to the centre of the left cap: for progress 50 at width 400, x
        // = 30 + 50 * 3.7 = 215.
        path.lineTo(circleSize / 2 + progress * per, viewHeight / 2 + circleSize / 2);
        // Sweeping -180 from 90 goes bottom, right, top, so the cap box 185 to 245 hollows the
        // shape's left end and the visible bar ends in a rounded tip reaching x 245.
        path.arcTo(new RectF(progress * per, viewHeight / 2 - circleSize / 2,
                progress * per + circleSize, viewHeight / 2 + circleSize / 2), 90, -180, false);
        canvas.drawPath(path, shapePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before recycling so no further update schedules a draw with recycled bitmaps.
        if (animator != null) {
            animator.cancel();
        }

        // Recycled bitmaps cannot be drawn again; a later attach decodes fresh ones.
        cloudBitmap.recycle();
        progressBarBitmap.recycle();
        iconBitmap1.recycle();
        iconBitmap2.recycle();
        iconBitmap3.recycle();
        iconBitmap4.recycle();
        iconBitmap5.recycle();
        downloadingBitmap.recycle();
        preparingBitmap.recycle();

        super.onDetachedFromWindow();
    }

    private void loadBitmaps() {
        // Each drawable is resolved by name through MResource and decoded at full size.
        cloudBitmap = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_yun"));
        progressBarBitmap = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_jinduttiao"));
        iconBitmap1 = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_p1"));
        iconBitmap2 = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_p2"));
        iconBitmap3 = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_p3"));
        iconBitmap4 = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_p4"));
        iconBitmap5 = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_p5"));
        downloadingBitmap = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_downloading"));
        preparingBitmap = BitmapFactory.decodeResource(context.getResources(),
                MResource.getIdByName(context, "R.drawable.leto_loading_sg_preparing"));
    }

    private void initPaints() {
        // 初始化Bitmap绘制画笔，设置抗锯齿和抖动处理
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filtering smooths bitmaps stretched into destination rects or rotated by matrices.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // 初始化图形绘制画笔，设置抗锯齿、颜色和填充样式
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Same colour for track and covering shape, so the hidden part of the bar blends into the
        // track.
        shapePaint.setColor(Color.parseColor("#4BA5F2"));
        shapePaint.setStyle(Paint.Style.FILL);
    }

    private void startAnimation() {
        // Keyframes in degrees, evenly spaced over 4000 ms, so about 1333 ms per 90-degree step
        // before interpolation.
        animator = ValueAnimator.ofFloat(180, 90, 0, -90);
        animator.setDuration(4000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Converted to radians: 180 becomes pi, 90 becomes about 1.5708, -90 becomes
                // -pi/2.
                angle = (float) ((Float) animation.getAnimatedValue() * Math.PI / 180);

                // Each frame redraws the whole view, which also picks up progress changes.
                postInvalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART jumps straight back to pi after reaching -pi/2 instead of reversing.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    /**
     * 在画布上绘制云朵图标。
     *
     * @param canvas 画布对象
     */
    private void drawCloud(Canvas canvas) {
        // Integer division: 300x100 gives 3, 250x100 gives 2. The cloud image must be at least as
        // wide as tall, since a scale of 0 makes the next division throw ArithmeticException.
        int scale = cloudBitmap.getWidth() / cloudBitmap.getHeight();
        // For width 400 and scale 3: (400 - 120) / 3 = 93, so the cloud spans x 60 to 340 with its
        // bottom on the track's top edge.
        int height = (viewWidth - circleSize * 2) / scale;
        canvas.drawBitmap(cloudBitmap, null, new Rect(circleSize,
                viewHeight / 2 - circleSize / 2 - height, viewWidth - circleSize, viewHeight / 2 - circleSize / 2), bitmapPaint);
    }

    /**
     * 绘制进度条轨道。
     *
     * @param canvas 画布对象
     */
    private void drawTrack(Canvas canvas) {
        // The rect from 30 to width - 30 plus two circles of radius 30 form a full-width pill, 60
        // px tall, centred vertically.
        canvas.drawRect(circleSize / 2, viewHeight / 2 - circleSize / 2, viewWidth - circleSize / 2,
                viewHeight / 2 + circleSize / 2, shapePaint);
        canvas.drawCircle(circleSize / 2, viewHeight / 2, circleSize / 2, shapePaint);
        canvas.drawCircle(viewWidth - circleSize / 2, viewHeight / 2, circleSize / 2, shapePaint);
    }

    /**
     * 绘制浮动图标。
     *
     * @param canvas 画布对象
     */
    private void drawFloatingIcons(Canvas canvas) {
        // Each icon uses the shared angle plus k * pi/8 (k = 0 to 4) and is drawn only while that
        // sum lies in [0, pi]; these range checks on angle say exactly that.
        if (angle <= Math.PI && angle >= 0) {
            // 计算并绘制第一个图标
            Matrix matrix = new Matrix();
            // Half the icon width both centres the bitmap and shrinks the orbit radius so the icon
            // stays inside the view.
            int hPadding = iconBitmap4.getWidth() / 2;
            // Post-concatenation applies the steps in order: centre the bitmap on the origin, spin
            // it about its centre, then move it to the orbit point.
            matrix.postTranslate(-hPadding, -(iconBitmap4.getHeight() / 2));
            // The spin is four times the orbit angle in degrees: at angle pi/2 the icon has turned
            // 360 degrees.
            matrix.postRotate((float) (angle * 180 * 4 / Math.PI));
            // Horizontal radius width/2 - circleSize - hPadding, vertical radius height/2 -
            // hPadding; sin is subtracted so positive angles go up, and angle pi/2 puts the icon
            // at (width/2, hPadding).
            matrix.postTranslate((float) (viewWidth / 2 + Math.cos(angle) * (viewWidth / 2 - circleSize
                    - hPadding)), (float) (viewHeight / 2 - Math.sin(angle) * (viewHeight / 2 - hPadding)));
            canvas.drawBitmap(iconBitmap4, matrix, bitmapPaint);
        }

        if (angle <= Math.PI * 7 / 8 && angle >= -Math.PI / 8) {
            // 计算并绘制第二个图标
            double angle2 = angle + Math.PI / 8;
            Matrix matrix2 = new Matrix();
            int hPadding = iconBitmap2.getWidth() / 2;
            matrix2.postTranslate(-hPadding, -(iconBitmap2.getHeight() / 2));
            // The spin uses the shared angle, not angle2, so all icons turn in step.
            matrix2.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix2.postTranslate((float) (viewWidth / 2 + Math.cos(angle2) * (viewWidth / 2 - circleSize
                    - hPadding)), (float) (viewHeight / 2 - Math.sin(angle2) * (viewHeight / 2 - hPadding)));
            canvas.drawBitmap(iconBitmap2, matrix2, bitmapPaint);
        }

        if (angle <= Math.PI * 3 / 4 && angle >= -Math.PI / 4) {
            // 计算并绘制第三个图标
            double angle3 = angle + Math.PI / 4;
            Matrix matrix3 = new Matrix();
            int hPadding = iconBitmap3.getWidth() / 2;
            matrix3.postTranslate(-hPadding, -(iconBitmap3.getHeight() / 2));
            matrix3.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix3.postTranslate((float) (viewWidth / 2 + Math.cos(angle3) * (viewWidth / 2 - circleSize
                    - hPadding)), (float) (viewHeight / 2 - Math.sin(angle3) * (viewHeight / 2 - hPadding)));
            canvas.drawBitmap(iconBitmap3, matrix3, bitmapPaint);
        }

        if (angle <= Math.PI * 5 / 8 && angle >= -Math.PI * 3 / 8) {
            // 计算并绘制第四个图标
            double angle4 = angle + Math.PI * 3 / 8;
            Matrix matrix4 = new Matrix();
            int hPadding = iconBitmap5.getWidth() / 2;
            matrix4.postTranslate(-hPadding, -(iconBitmap5.getHeight() / 2));
            matrix4.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix4.postTranslate((float) (viewWidth / 2 + Math.cos(angle4) * (viewWidth / 2 - circleSize
                    - hPadding)), (float) (viewHeight / 2 - Math.sin(angle4) * (viewHeight / 2 - hPadding)));
            canvas.drawBitmap(iconBitmap5, matrix4, bitmapPaint);
        }

        if (angle <= Math.PI / 2 && angle >= -Math.PI / 2) {
            // 计算并绘制第五个图标
            double angle5 = angle + Math.PI / 2;
            Matrix matrix5 = new Matrix();
            int hPadding = iconBitmap1.getWidth() / 2;
            matrix5.postTranslate(-hPadding, -(iconBitmap1.getHeight() / 2));
            matrix5.postRotate((float) (angle * 180 * 4 / Math.PI));
            matrix5.postTranslate((float) (viewWidth / 2 + Math.cos(angle5) * (viewWidth / 2 - circleSize
                    - hPadding)), (float) (viewHeight / 2 - Math.sin(angle5) * (viewHeight / 2 - hPadding)));
            canvas.drawBitmap(iconBitmap1, matrix5, bitmapPaint);
        }
    }
}
