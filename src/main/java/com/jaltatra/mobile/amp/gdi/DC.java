/*
 * Draws Windows-style graphics into a window's memory bitmap and blits the result, scaled by
 * density, onto an Android canvas. One Paint and one Canvas are shared by every operation, so
 * Pen.apply, Brush.apply, applyText, applyEonGL and fillRect each reset the shader, path effect
 * and style left by the previous call before drawing. Drawing must follow lockBitmap, which loads
 * or creates the bitmap, blocks it from being swapped out and binds the canvas through
 * innerRestore. Helpers that point the canvas at a temporary bitmap call innerRestore afterwards.
 * prepareToCanvas ends a paint pass: it unlocks the bitmap, hands ownership away from
 * recycle(false) and sets the scale that draw uses.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

/**
 * 设备上下文, 在内存位图上绘制.
 */
public final class DC
{
    // 多边形填充模式
    static final int ALTERNATE = 1;
    /**
     * Chosen when mPolyfillMode is anything but ALTERNATE; see getPolyFillMode.
     */
    static final int WINDING = 2;
    // 背景模式
    static final int TRANSPARENT = 1;
    static final int OPAQUE = 2;

    /**
     * Fill settings for the shared Paint; a hatched brush caches its pattern as a BitmapShader
     * until one of its inputs changes.
     */
    final class Brush
    { // 画刷
        // 阴影样式
        static final int HS_HORIZONTAL = 0;
        static final int HS_VERTICAL = 1;
        static final int HS_FDIAGONAL = 2;
        static final int HS_BDIAGONAL = 3;
        static final int HS_CROSS = 4;
        static final int HS_DIAGCROSS = 5;
        // 画刷样式
        static final int BS_NULL = 1;
        static final int BS_HATCHED = 2;

        int mColor;
        int mStyle;
        boolean mForceOpaque;
        int mHatchStyle;
        private BitmapShader mShader = null;

        Brush(int color, int style, int hatchStyle, boolean bForceOpaque)
        {
            mColor = color;
            mStyle = style;
            mHatchStyle = hatchStyle;
            mForceOpaque = bForceOpaque;
        }

        /**
         * Any change to color, style, hatch or the opaque flag drops the cached shader, so the
         * next apply rebuilds the pattern; unchanged values keep it.
         */
        void update(int color, int style, int hatchStyle, boolean bForceOpaque)
        {
            if (null != mShader && (mForceOpaque != bForceOpaque || mColor != color || mStyle != style || mHatchStyle != hatchStyle))
            { // 颜色、样式或不透明设置改变时需要重新生成shader
                mShader = null;
            }
            mColor = color;
            mStyle = style;
            mHatchStyle = hatchStyle;
            mForceOpaque = bForceOpaque;
        }

        // 生成按密度缩放的8x8阴影图案
        private Bitmap createHatchBitmap(int BkColor)
        {
            // Tile side is 8 scaled by density and rounded: at density 2 the tile is 16x16,
            // HS_HORIZONTAL draws its line at y=6 and the stroke is 2 wide.
            Bitmap bS = Bitmap.createBitmap(Math.round(8 * mDensity), Math.round(8 * mDensity), Bitmap.Config.ARGB_8888);
            if (bS != null)
            {
                Canvas c = new Canvas(bS);
                Paint p = new Paint();
                p.setColor(mColor);
                p.setStrokeWidth(mDensity);
                // The background color is painted into the tile only in OPAQUE background mode or
                // when forced; otherwise the gaps stay transparent and the canvas shows through.
                if (isOpaque() || mForceOpaque)
                {
                    c.drawColor(BkColor);
                }
                switch (mHatchStyle)
                {
                case HS_HORIZONTAL:
                    c.drawLine(0, 3 * mDensity, 8 * mDensity, 3 * mDensity, p);
                    break;
                case HS_VERTICAL:
                    c.drawLine(3 * mDensity, 0, 3 * mDensity, 8 * mDensity, p);
                    break;
                case HS_FDIAGONAL:
                    c.drawLine(0, 0, 8 * mDensity, 8 * mDensity, p);
                    break;
                case HS_BDIAGONAL:
                    c.drawLine(8 * mDensity, 0, 0, 8 * mDensity, p);
                    break;
                case HS_CROSS:
                    c.drawLine(0, 3 * mDensity, 8 * mDensity, 3 * mDensity, p);
                    c.drawLine(4 * mDensity, 0, 4 * mDensity, 8 * mDensity, p);
                    break;
                case HS_DIAGCROSS:
                    c.drawLine(0, 0, 8 * mDensity, 8 * mDensity, p);
                    c.drawLine(8 * mDensity, 0, 0, 8 * mDensity, p);
                    break;
                }
            }
            return bS;
        }

        /**
         * 应用画刷, 空画刷返回false.
         * 
         * @param ForFrameWidth
         *            大于0时按此宽度描边, 否则填充
         */
        boolean apply(float ForFrameWidth)
        {
            // A BS_NULL brush leaves the Paint untouched and returns false, so callers skip the
            // draw.
            if (mStyle != Brush.BS_NULL)
            {
                if (null == mShader && mStyle == BS_HATCHED)
                {
                    // The hatch background comes from the DC's mBkColor at the moment the tile is
                    // built, and stays in the cached shader afterwards.
                    Bitmap bS = createHatchBitmap(mBkColor);
                    if (null != bS)
                    {
                        mShader = new BitmapShader(bS, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    }
                }
                // For non-hatched brushes mShader is null, which clears any shader left on the
                // Paint by an earlier hatched brush.
                if (mShader != mPaint.getShader())
                {
                    mPaint.setShader(mShader);
                }
                mPaint.setColor(mColor);
                // Widths at or below 0.001 count as zero and select FILL. Stroking clears the path
                // effect so a dashed pen does not carry over into a brush frame.
                if (ForFrameWidth > 0.001F)
                {
                    if (mPaint.getPathEffect() != null)
                    {
                        mPaint.setPathEffect(null);
                    }
                    mPaint.setStrokeWidth(ForFrameWidth);
                    mPaint.setStyle(Paint.Style.STROKE);
                } else
                {
                    mPaint.setStyle(Paint.Style.FILL);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Stroke settings for the shared Paint; a dash pattern is built once per style and cached in
     * mEffect.
     */
    final class Pen
    { // 画笔
        // 画笔样式
        static final int PS_SOLID = 0;
        static final int PS_DASH = 1;
        static final int PS_DOT = 2;
        static final int PS_DASHDOT = 3;
        static final int PS_DASHDOTDOT = 4;
        static final int PS_NULL = 5;

        int mColor;
        int mStyle;
        float mWidth;
        private PathEffect mEffect = null;

        Pen(int color, int style, float width)
        {
            mColor = color;
            mStyle = style;
            mWidth = width;
        }

        /**
         * Only a style change discards the cached effect, because getPathEffect reads the style
         * and nothing else here; color and width are reapplied on every apply.
         */
        void update(int color, int style, float width)
        {
            mColor = color;
            if (mStyle != style)
            {
                mStyle = style;
                mEffect = null;
            }
            mWidth = width;
        }

        boolean apply()
        {
            // PS_NULL changes nothing and returns false. PS_SOLID keeps mEffect null, which clears
            // any dash left on the Paint.
            if (mStyle != Pen.PS_NULL)
            {
                if (null == mEffect && mStyle != PS_SOLID)
                {
                    mEffect = getPathEffect(mStyle);
                }
                if (mEffect != mPaint.getPathEffect())
                {
                    mPaint.setPathEffect(mEffect);
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mWidth);
                mPaint.setColor(mColor);
                // Removes a hatch shader left by a brush so strokes are drawn in the pen color.
                if (mPaint.getShader() != null)
                {
                    mPaint.setShader(null);
                }
                return true;
            }
            return false;
        }
    }

    GDI mGdi;
    MemBitmap mBmp;
    Canvas mCanvas;
    Paint mPaint;
    /** 当前画笔 */
    Pen mPen;
    /** 当前画刷 */
    Brush mBrush;
    int mBkColor;
    int mBkMode;
    int mTextColor;

    float mX = 0, mY = 0;
    int mTextAlign = 0;
    int mPolyfillMode = ALTERNATE;
    /**
     * Handle resolved through mGdi.getObject in clip, then intersected with mWndRgn.
     */
    int mhClipRgn = 0;
    int mFontEscapement = 0;
    float mDensity = 1.0f;

    /**
     * True until prepareToCanvas hands the DC off; while true, recycle(false) frees resources.
     */
    boolean mIsInnerManaged = true;
    Brush mWndBkBrush = null;
    RegionEx mWndRgn = null;
    int mEdgeColor = 0;
    float mEdgeWidth = 0.0f;
    int mWnd;

    // 颜色矩阵效果, 按setColorFilter的索引使用
    private static final float[] mSelectedColorFilter = new float[] { 0.286f, 1.543f, -0.829f, 0, 0, 0.109f, 0.528f, 0.363f, 0, 0,
            1.025f, 0.135f, -0.160f, 0, 0, 0, 0, 0, 1, 0 };
    private static final float[] mHighLightColorFilter = new float[] { 13.281f, -2.011f, -0.271f, 0, 23, -1.018f, 12.289f, -0.271f,
            0, 23, -1.018f, -2.011f, 14.029f, 0, 23, 0, 0, 0, 1, 0 };
    private static final float[] mGrayColorFilter = new float[] { 0.213f, 0.715f, 0.072f, 0, 0, 0.213f, 0.715f, 0.072f, 0, 0, 0.213f,
            0.715f, 0.072f, 0, 0, 0, 0, 0, 1, 0 };
    private static final float[] mReverseColorFilter = new float[] { -1.000f, 0, 0, 0, 255, 0, -1.000f, 0, 0, 255, 0, 0, -1.000f, 0,
            255, 0, 0, 0, 1.000f, 0 };
    private static final float[] mOldTimeColorFilter = new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 };

    /**
     * Indexed by setColorFilter; index 0 is null, meaning no filter. The filters are static and
     * shared by every DC.
     */
    private static final ColorFilter[] mEonGLColorFilter = {
            null,
            new ColorMatrixColorFilter(mSelectedColorFilter),
            new ColorMatrixColorFilter(mHighLightColorFilter),
            new ColorMatrixColorFilter(mGrayColorFilter),
            new ColorMatrixColorFilter(mReverseColorFilter),
            new ColorMatrixColorFilter(mOldTimeColorFilter)
    };

    /**
     * @param gdi
     * @param bmp
     *            作为DC画布的内存位图
     * @param hwnd
     *            所属窗口句柄
     * @param density
     *            屏幕密度
     */
    public DC(GDI gdi, MemBitmap bmp, int hwnd, float density)
    {
        mGdi = gdi;
        mWnd = hwnd;
        mDensity = density;
        mBmp = bmp;
        // If the bitmap is swapped out or not yet created, the canvas starts unbound; lockBitmap
        // later binds it through innerRestore.
        Bitmap b = bmp.getBitmapDirect();
        if (b != null)
        {
            mCanvas = new Canvas(b);
        } else
        {
            mCanvas = new Canvas();
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * 释放资源
     */
    public void recycle(boolean bForce)
    {
        // A DC that prepareToCanvas has handed off is freed only when bForce is true.
        if (mIsInnerManaged || bForce)
        {
            if (mBmp != null)
            {
                mBmp.recycle();
                mBmp = null;
            }
            mGdi = null;
            mCanvas = null;
            mPaint = null;
        }
    }

    Path.FillType getPolyFillMode()
    {
        // ALTERNATE maps to EVEN_ODD; every other value, WINDING included, maps to WINDING.
        return mPolyfillMode == ALTERNATE ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
    }

    public int swap()
    {
        // Returns the bytes freed, which is 0 when the bitmap is locked or already out of memory.
        return mBmp.swap(mGdi);
    }

    boolean isTransparent()
    {
        return (mBkMode == TRANSPARENT);
    }

    boolean isOpaque()
    {
        return mBkMode == DC.OPAQUE;
    }

    /**
     * 应用文本样式, 返回是否可以绘制.
     */
    boolean applyText(int iTxtColor)
    {
        // Clears shader and dash pattern left by brush or pen. A color of 0 (fully transparent)
        // returns false so the caller can skip drawing the text.
        if (mPaint.getShader() != null)
        {
            mPaint.setShader(null);
        }
        if (mPaint.getPathEffect() != null)
        {
            mPaint.setPathEffect(null);
        }
        boolean bRet = false;
        mPaint.setStrokeWidth(0.1F);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE); //其实没有Fill的意义但是去掉字会画不全
        if (iTxtColor != 0)
        {
            mPaint.setColor(iTxtColor);
            bRet = true;
        }
        return bRet;
    }

    /**
     * 设置颜色和线宽, 返回颜色是否非透明.
     * 
     * @param fLineWidth
     *            0为填充, 负数为绘制虚线
     */
    boolean applyEonGL(int color, float fLineWidth)
    {
        // Example: fLineWidth -3 gives a 3-wide dotted stroke, 0 gives a fill, and 2 gives a solid
        // 2-wide stroke. Solid and fill clear any dash because eff_line stays null.
        if (mPaint.getShader() != null)
        {
            mPaint.setShader(null);
        }
        mPaint.setColor(color);
        PathEffect eff_line = null;
        if (0f == fLineWidth)
        {
            mPaint.setStyle(Paint.Style.FILL);
        } else
        {
            mPaint.setStyle(Paint.Style.STROKE);
            if (fLineWidth < 0)
            {
                fLineWidth = -fLineWidth;
                eff_line = getPathEffect(Pen.PS_DOT);
            }
            mPaint.setStrokeWidth(fLineWidth);
        }
        if (mPaint.getPathEffect() != eff_line)
        {
            mPaint.setPathEffect(eff_line);
        }
        return (color != 0);

    }

    void applyFont(Typeface tf, boolean bUnderLine, boolean bStrikeOut, float fSize, int nEscapement)
    {
        mPaint.setUnderlineText(bUnderLine);
        mPaint.setStrikeThruText(bStrikeOut);
        mPaint.setTextSize(fSize);
        // Escapement is only stored here; the Paint itself is not rotated.
        mFontEscapement = nEscapement;
        if (tf == null)
            tf = Typeface.DEFAULT;
        mPaint.setTypeface(tf);
    }

    /**
     * 将画笔样式转换为按密度缩放的虚线效果, 实线返回null.
     */
    private PathEffect getPathEffect(int style)
    {
        // Dash lengths scale with density: at density 2, PS_DASHDOT becomes {18, 12, 6, 12}.
        // PS_SOLID, PS_NULL and unknown styles return null.
        DashPathEffect ret_effect = null;
        switch (style)
        {
        case Pen.PS_DASH:
            ret_effect = new DashPathEffect(new float[] { 18 * mDensity, 6 * mDensity }, 0F);
            break;
        case Pen.PS_DOT:
            ret_effect = new DashPathEffect(new float[] { 3 * mDensity, 3 * mDensity }, 0F);
            break;
        case Pen.PS_DASHDOT:
            ret_effect = new DashPathEffect(new float[] { 9 * mDensity, 6 * mDensity, 3 * mDensity, 6 * mDensity }, 0F);
            break;
        case Pen.PS_DASHDOTDOT:
            ret_effect = new DashPathEffect(new float[] { 8 * mDensity, 4 * mDensity, 2 * mDensity, 4 * mDensity, 2 * mDensity,
                    4 * mDensity }, 0F);
            break;
        }

        return ret_effect;
    }

    void clip(boolean bForce)
    {
        // Skipped while the bitmap is out of memory, since the canvas may not be bound to it.
        if (!mBmp.isSwapped())
        {
            RegionEx rClip = (RegionEx) mGdi.getObject(mhClipRgn);
            RegionEx rFinal = mWndRgn;
            // When both the clip region and the window region exist, their intersection goes into
            // a new region so neither stored region is modified.
            if (mWndRgn != null && rClip != null)
            {
                rFinal = new RegionEx();
                rFinal.op(rClip, mWndRgn, RegionEx.RGN_AND);
            } else if (rClip != null)
            {
                rFinal = rClip;
            }
            if (rFinal != null)
            {
                rFinal.clipCanvas(mCanvas);
            } else if (bForce)
            {
                // With no region at all, a forced call resets the clip to the whole bitmap with
                // REPLACE.
                mCanvas.clipRect(0, 0, mBmp.getWidth(), mBmp.getHeight(), Region.Op.REPLACE);
            }
        }
    }

    /**
     * 将画布恢复到DC自身的位图上, 需要时先填充窗口背景.
     * 
     * @param initWndBkBrush
     */
    void innerRestore(boolean initWndBkBrush)
    {
        Bitmap b = mBmp.getBitmapDirect();
        if (b != null)
        {
            mCanvas.setBitmap(b);
            if (initWndBkBrush && mWndBkBrush != null)
            {
                if (mWndRgn != null)
                {
                    mWndRgn.clipCanvas(mCanvas);
                }
                // mBkColor is set to -1 (0xFFFFFFFF) for the duration of the fill, so a hatched
                // window brush building its tile now gets that background; the DC's own color is
                // then put back.
                int color = mBkColor;
                mBkColor = -1;
                if (mWndBkBrush.apply(0))
                {
                    mCanvas.drawRect(0f, 0f, mBmp.getWidth(), mBmp.getHeight(), mPaint);
                }
                mBkColor = color;
            }
            // Reapplies the DC clip after the background fill, because that fill may have clipped
            // only to the window region.
            clip(false);
        }
    }

    boolean lockBitmap()
    {
        boolean bRet = true;
        // The lock is set before any reload so the bitmap cannot be swapped out again during
        // drawing.
        mBmp.lock(true);
        if (mBmp.isSwapped())
        {
            // Read before getBitmap, because reloading changes it. A bitmap being created for the
            // first time gets the window background painted; one reloaded from swap keeps its
            // saved pixels.
            boolean bIsReload = mBmp.hasInited();
            Bitmap b = mBmp.getBitmap(mGdi, true);
            if (b != null)
            {
                innerRestore(!bIsReload);
            } else
            {
                Log.e("DC", "init (lock) DC failed, skip...");
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * 填充矩形
     * 
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param color
     */
    boolean fillRect(float left, float top, float right, float bottom, int color)
    {
        // A zero color draws nothing, yet the method still reports success.
        if (color != 0)
        {
            if (mPaint.getShader() != null)
            {
                mPaint.setShader(null);
            }
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            mCanvas.drawRect(left, top, right, bottom, mPaint);
        }
        return true;
    }

    /**
     * 用四条线绘制矩形边框, 线端延伸半个线宽以补齐角.
     */
    void drawRectLines(float left, float top, float right, float bottom)
    {
        // With stroke width 4, sMid is 2: the horizontal lines run 2 past each side to cover the
        // corners, and the vertical lines stop 2 short, so no corner pixel is drawn twice.
        float sMid = mPaint.getStrokeWidth() / 2F;
        mCanvas.drawLine(left - sMid, top, right + sMid, top, mPaint);
        mCanvas.drawLine(right, top + sMid, right, bottom - sMid, mPaint);
        mCanvas.drawLine(right + sMid, bottom, left - sMid, bottom, mPaint);
        mCanvas.drawLine(left, bottom - sMid, left, top + sMid, mPaint);
    }

    Bitmap createBrushBitmap(int w, int h)
    {
        Bitmap bmpbrush = mGdi.createBitmap(w, h, true);
        if (bmpbrush != null)
        {
            // The canvas is pointed at the new bitmap; innerRestore afterwards points it back and
            // reapplies the clip. A null brush yields a black bitmap.
            mCanvas.setBitmap(bmpbrush);
            if (mBrush.apply(0))
            {
                mCanvas.drawRect(0f, 0f, w, h, mPaint);
            } else
            {
                bmpbrush.eraseColor(Color.BLACK);
            }
            innerRestore(false);
        }
        return bmpbrush;
    }

    Bitmap createCapture(int nXSrc, int nYSrc, int nWidthSrc, int nHeightSrc, int nWidthDest, int nHeightDest)
    {
        Bitmap ret = mGdi.createBitmap(nWidthDest, nHeightDest, true);
        if (ret != null)
        {
            Rect rectS = new Rect(nXSrc, nYSrc, nXSrc + nWidthSrc, nYSrc + nHeightSrc);
            // Any source edge outside the bitmap fills the result with black first, so the
            // uncovered area is black rather than uninitialised.
            if (nXSrc < 0 || nYSrc < 0 || rectS.right > mBmp.getWidth() || rectS.bottom > mBmp.getHeight())
            { // 源区域越界时先以黑色填充
                ret.eraseColor(Color.BLACK);
            }
            Bitmap b = mBmp.getBitmapDirect();
            if (b != null)
            {
                mCanvas.setBitmap(ret);
                // The source rectangle is stretched onto the whole destination, so differing
                // source and destination sizes rescale the capture.
                mCanvas.drawBitmap(b, rectS, new Rect(0, 0, nWidthDest, nHeightDest), mPaint);
                innerRestore(false);
            } else
            {
                // With the DC bitmap out of memory there is nothing to copy, so the new bitmap is
                // freed and null is returned.
                ret.recycle();
                ret = null;
            }
        }
        return ret;
    }

    /**
     * 按密度缩放绘制DC内容
     */
    public void draw(Canvas canvas)
    {
        if (mBmp != null && mGdi != null)
        {
            // Passing false reloads a swapped-out bitmap without forcing a new one. Example: at
            // density 1.5, a 100x80 bitmap is drawn as 150x120.
            Bitmap b = mBmp.getBitmap(mGdi, false);
            if (b != null)
            {
                int w = b.getWidth();
                int h = b.getHeight();
                float scaledW = w * mDensity;
                float scaledH = h * mDensity;
                canvas.drawBitmap(b, new Rect(0, 0, w, h), new RectF(0F, 0F, scaledW, scaledH), null);
            }
        }
    }

    boolean textOut(String s, int start, int end, float X, float Y, Rect rc)
    {
        if (mPaint.getPathEffect() != null)
        {
            mPaint.setPathEffect(null);
        }
        // In OPAQUE mode the background box spans X to X+rc.right horizontally and Y+rc.top to
        // Y+rc.bottom vertically, with rc offsets taken from the baseline Y. The box is filled
        // even when the text color is 0 and the method returns false.
        if (isOpaque())
        {
            fillRect(X, Y + rc.top, X + rc.right, Y + rc.bottom, mBkColor);
        }
        if (applyText(mTextColor))
        {
            mCanvas.drawText(s, start, end, X, Y, mPaint);
            return true;
        }
        return false;
    }

    boolean prepareToCanvas(boolean bIsEndPaint, float scale)
    {
        boolean bRet = false;
        // Works only on a bitmap that already exists, or at end of paint when a window background
        // brush can create one.
        if (mBmp.hasInited() || (bIsEndPaint && mWndBkBrush != null))
        {
            boolean bNeedDrawEdge = mWndRgn != null && mEdgeColor != 0;
            // lockBitmap is skipped only when no edge is needed and the bitmap already exists;
            // otherwise it loads or creates the bitmap before the edge is drawn.
            if ((!bNeedDrawEdge && mBmp.hasInited()) || lockBitmap())
            {
                if (bNeedDrawEdge)
                { // 绘制窗口区域边框
                    mWndRgn.clipCanvas(mCanvas);
                    // The stroke is centered on the region outline and clipped to the region, so
                    // only its inner half, mEdgeWidth wide, stays visible.
                    applyEonGL(mEdgeColor, mEdgeWidth * 2);
                    mCanvas.drawPath(mWndRgn.getPath(true), mPaint);
                }
                // Ownership passes to the caller, the swap lock is lifted, and later draw calls
                // scale by the given value.
                mIsInnerManaged = false;
                mBmp.lock(false);
                mDensity = scale;
                bRet = true;
            }
        }
        return bRet;
    }

    void setColorFilter(int idx)
    {
        // idx must be 0 through 5; any other value throws ArrayIndexOutOfBoundsException. The
        // identity check avoids resetting the same filter.
        ColorFilter cf = mEonGLColorFilter[idx];
        if (mPaint.getColorFilter() != cf)
        {
            mPaint.setColorFilter(cf);
        }
    }
}
