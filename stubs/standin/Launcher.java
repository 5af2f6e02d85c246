/*
 * Pumps the main looper until Engine.main() is non-null and the main window has no ImageView
 * child, failing after 20 seconds, then prints the view tree with each view's attached window type
 * and writes a PNG.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import zenmelin.tresnet.prdcercadeti.MainActivity;

/**
 * The host's part of a start, as Android would do it, with Robolectric as the host: launches
 * MainActivity, lets the main looper run until the engine stand-in serves and the splash is gone,
 * prints the window tree and saves a screenshot to target/screenshot.png.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/** The last started activity's controller, through which the host drives its lifecycle. */
	public static ActivityController<MainActivity> controller;

	/** Launches the app and returns once the engine serves and the splash is gone. */
	public static MainActivity start() {
		Engine.reset(); // the engine of an app started before ends
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		long end = System.currentTimeMillis() + 20000;
		while (Engine.main() == null || hasSplash(activity.findViewById(WindowsMacroDef.MAINWINDOW_ID))) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the app did not start");
			Engine.idleMain();
		}
		return activity;
	}

	private static boolean hasSplash(View root) {
		// The main window view is cast to ViewGroup, so a missing view or a plain View throws
		// instead of returning false.
		ViewGroup g = (ViewGroup) root;
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof ImageView)
				return true;
		return false;
	}

	public static void printTree(View v, String indent, StringBuilder out) {
		out.append(indent).append(v.getClass().getSimpleName()).append(" id=").append(v.getId())
				.append(" handle=").append(v.hashCode())
				.append(" at ").append(v.getLeft()).append(',').append(v.getTop())
				.append(" size ").append(v.getWidth()).append('x').append(v.getHeight());
		Object win = v.getTag(com.jaltatra.mobile.amp.R.id.WindowObject);
		if (win instanceof AMWindow)
			out.append(" window ").append(((AMWindow) win).eCtrlType);
		out.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTree(((ViewGroup) v).getChildAt(i), indent + "  ", out);
	}

	/** What the view shows, as drawn into a bitmap of its size. */
	public static Bitmap draw(View root) {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	public static File screenshot(View root, String name) throws Exception {
		Bitmap bmp = draw(root);
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void launch() throws Exception {
		MainActivity activity = start();
		View root = activity.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder();
		printTree(root, "", tree);
		System.out.print(tree);
		System.out.println("screenshot: " + screenshot(root, "screenshot.png"));
	}
}
