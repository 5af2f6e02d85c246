/*
 * A nativeBuf of 0 stores the pixels under a fresh id; a stored id copies them back once.
 */
package standin;

import android.graphics.Bitmap;

import com.jaltatra.mobile.amp.gdi.MemBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * STAND-IN for the engine's native MemBitmap.nativeSwap (not rebuilt): keeps a swapped-out bitmap's
 * pixels in a buffer under an id and gives them back.
 */
@Implements(value = MemBitmap.class, isInAndroidSdk = false)
public class MemBitmapStandIn {
	private static final HashMap<Integer, int[]> buffers = new HashMap<Integer, int[]>();
	private static int nextId = 1;

	@Implementation
	protected int nativeSwap(Object bitmap, int nativeBuf) {
		synchronized (buffers) {
			Bitmap bmp = (Bitmap) bitmap;
			if (nativeBuf == 0) {
				int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
				bmp.copyPixelsToBuffer(IntBuffer.wrap(pixels));
				buffers.put(nextId, pixels);
				return nextId++;
			}
			int[] pixels = buffers.remove(nativeBuf);
			if (bmp != null && pixels != null)
				bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
			return 0;
		}
	}
}
