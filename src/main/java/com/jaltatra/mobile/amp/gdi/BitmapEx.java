package com.jaltatra.mobile.amp.gdi;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 对系统的bitmap和swap file的封装.
 * 
 */
public abstract class BitmapEx
{
    /**
     * Log tag for this class and its subclasses.
     */
    protected static final String Tag = "BitmapEx";

    /**
     * Both stay -1 until the size is known, and isReady() tests exactly that.
     */
    protected int mWidth = -1, mHeight = -1;

    /**
     * 系统bitmap, 为null时表示已转储或尚未装载.
     */
    protected Bitmap mBitmap = null;

    /**
     * 为true时不允许转储当前bitmap.
     */
    private boolean mDisableSwap = false;
    /**
     * 延迟释放标记.
     */
    private boolean mDelayRelease = false;

    /**
     * get directly the bitmap variable, Notice: Single thread mode is required if you want to use this interface, or else you
     * can not ensure the validation of the interactive data.
     */
    Bitmap getBitmapDirect()
    {
        return mBitmap;
    }

    /**
     * 是否已经就绪
     */
    boolean isReady()
    {
        // Readiness depends only on the size being set. The pixels may still be swapped out or not
        // yet loaded.
        return mWidth > -1 && mHeight > -1;
    }

    /**
     * 宽度,单位象素
     */
    int getWidth()
    {
        return mWidth;
    }

    int getHeight()
    {
        return mHeight;
    }

    /**
     * 像素占用的字节数(每像素4字节).
     * 
     * @return 占用空间字节数.
     */
    int getBytes()
    {
        // Four bytes per pixel, so 100 x 50 gives 20000. An unset size (-1 x -1) gives 4.
        return mWidth * mHeight * 4;
    }

    /**
     * 系统bitmap是否不存在(已转储或尚未装载).
     */
    boolean isSwapped()
    {
        return mBitmap == null;
    }

    /**
     * 锁定
     */
    void lock(boolean disable)
    {
        mDisableSwap = disable;
    }

    /**
     * 设置延迟释放标记.
     * 
     * @param DelayRelease
     */
    public void SetDelayRelease(boolean DelayRelease)
    {
        mDelayRelease = DelayRelease;
    }

    public boolean GetDelayRelease()
    {
        return mDelayRelease;
    }

    /**
     * 释放资源.
     */
    void recycle()
    {
        // A bitmap in memory only has its reference dropped, so a swap file written earlier is
        // kept for reloading. The swap file is freed only when nothing is in memory.
        if (mBitmap != null)
        {
            mBitmap = null;
        } else
        {
            freeSwap();
        }
    }

    /**
     * 转储到swap file, 被lock的不转储.
     * 
     * @param gdi
     * @return 释放的字节数
     */
    int swap(GDI gdi)
    {
        int freedMem = 0;
        // Locked or already swapped bitmaps free nothing and report 0.
        if (mBitmap != null && !mDisableSwap)
        { // 内存中
            if (doSwap(gdi))
            { // 转储
                recycle(); // 然后释放
                // The size comes from mWidth/mHeight, which recycle() leaves unchanged, so reading
                // it after the release still gives the freed amount.
                freedMem = getBytes();
            }
        }
        return freedMem;
    }

    /**
     * 取得系统bitmap对象.装载失败时调用gdi.swap腾出空间后重试, 最多5次.<br>
     * 
     * @param gdi
     * @param bCreateNeeded
     *            强制创建的话, 返回一个新的bitmap.
     * @return Bitmap
     */
    public Bitmap getBitmap(GDI gdi, boolean bCreateNeeded)
    {
        Bitmap bmp = mBitmap;
        if (bmp == null)
        { // 不存在或者已经swap到文件,重新装载..
            int loop = 0;
            // There are at most 5 reload attempts, and each failure asks gdi to free this bitmap's
            // byte count. The fifth failure still triggers a swap but no retry. With a null gdi,
            // the loop stops after the first failed attempt.
            while (loop++ < 5 && !doReload(gdi, bCreateNeeded) && gdi != null)
            {
                gdi.swap(getBytes());
            }
            // doReload sets mBitmap on success; if every attempt failed, this is still null.
            bmp = mBitmap;
        }
        return bmp;
    }

    /**
     * 保存成文件格式.
     * 
     * @param filename
     */
    boolean saveToFile(String filename, int nWidthDest, int nHeightDest)
    {
        boolean bRet = false;
        if (mBitmap != null)
        {
            FileOutputStream fOut = null;
            try
            {
                Bitmap bScaled = mBitmap;
                // The image is scaled when both target sizes are positive and either differs.
                if (nWidthDest > 0 && nHeightDest > 0 && (nWidthDest != mWidth || nHeightDest != mHeight))
                {
                    bScaled = Bitmap.createScaledBitmap(mBitmap, nWidthDest, nHeightDest, true);
                }
                fOut = new FileOutputStream(filename);
                // The suffix check is case-sensitive, so ".JPG" or ".jpeg" is saved as PNG.
                if (filename.endsWith(".jpg"))
                {
                    bRet = bScaled.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
                } else
                { // 保存为png格式.
                    bRet = bScaled.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }
            }
            catch (Exception e)
            {
                // Any failure, including a bad path, leaves bRet false.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fOut != null)
                    {
                        fOut.close();
                    }
                }
                catch (IOException e)
                {
                }
            }
        }
        return bRet;
    }

    @Override
    public String toString()
    {
        StringBuilder msg = new StringBuilder(super.toString());
        msg.append(" - ");
        msg.append(mWidth);
        msg.append(" x ");
        msg.append(mHeight);
        msg.append(" Bitmap ");
        msg.append(mBitmap);
        return msg.toString();
    }

    /**
     * 保存到swap file
     * 
     * @param gdi
     */
    protected abstract boolean doSwap(GDI gdi);

    /**
     * 释放掉文件操作资源(如果存在)
     */
    protected abstract void freeSwap();

    /**
     * 从swap file中装载.
     * 
     * @param gdi
     * @param bCreateNeeded
     *            强制创建一个新bitmap.
     */
    protected abstract boolean doReload(GDI gdi, boolean bCreateNeeded);
}
