/*
 * Robolectric shadow of NDKAppFunction. Each AmpMain or AppMain call becomes an App, kept under
 * its URL (empty for the main app), that serves queued jobs on that thread. Tests reach an App
 * through call, dispatch and ask, which fill the memory block and run ActionDispatch on the engine
 * thread while the main looper is idled. Posted messages, focus and thread ids sit in static
 * collections that reset clears between tests.
 */
package standin;

import android.os.Looper;

import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.AWSService;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.inf.RuntimeService;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the maker's native engine (libEonAmp, libJaltatraMobile and the libraries they
 * need), which is not in this repository and is not rebuilt: a Robolectric shadow of
 * NDKAppFunction. AmpMain and AppMain keep the services they are given, hand the runtime a new GDI,
 * say the app is loaded, then run on the engine's thread the jobs that a run or test queues with
 * call() and dispatch(), until the app ends: App.quit() ends it as the engine does when its app
 * quits (AmpMain or AppMain returns, and the Java code after it runs); an app that a later start
 * replaced stops serving and never returns. The messages Java posts to the engine are recorded.
 */
@Implements(value = NDKAppFunction.class, isInAndroidSdk = false)
public class Engine {
	/** One engine thread: the main app's (AmpMain) or a sub-app's (AppMain). */
	public static class App {
		public final AWSService aws;
		public final AppRuntimeService runtime;
		public final int mode;
		/** The GDI this engine handed the runtime: the drawing objects it makes go there. */
		public final GDI gdi = new GDI();
		final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<Runnable>();
		/** Set when a later start replaces this app: the engine stops serving. */
		volatile boolean ended;
		/** Set by quit(): AmpMain or AppMain returns. */
		volatile boolean quits;
		/** The engine's thread: AmpMain and AppMain make the App on it. */
		final Thread thread = Thread.currentThread();

		App(AWSService aws, RuntimeService runtime, int mode) {
			this.aws = aws;
			this.runtime = (AppRuntimeService) runtime;
			this.mode = mode;
		}

		void serve() {
			runtime.setGdiObject(gdi);
			runtime.onAppLoaded();
			while (!ended && !quits) {
				try {
					Runnable job = jobs.poll(50, TimeUnit.MILLISECONDS);
					if (job != null)
						job.run();
				} catch (InterruptedException e) {
					return;
				}
			}
			if (quits)
				return;
			// an app that a later start replaced is left as it is: its engine no longer serves
			while (true)
				LockSupport.park();
		}

		/**
		 * Ends the app as the engine does when its app quits, letting the main looper run until
		 * the code after AmpMain or AppMain is done.
		 */
		public void quit() {
			quits = true;
			while (thread.isAlive())
				idleMain();
		}

		/** Queues the job to this engine's thread and returns at once. */
		public <T> FutureTask<T> submit(Callable<T> job) {
			FutureTask<T> task = new FutureTask<T>(job);
			jobs.add(task);
			return task;
		}

		/** Runs the job on this engine's thread, letting the main looper run while it waits. */
		public <T> T call(Callable<T> job) {
			return await(submit(job));
		}

		public <T> T await(FutureTask<T> task) {
			return await(task, 20000);
		}

		/**
		 * Lets the main looper run until the queued job is done (at most ms), then gives its
		 * answer.
		 */
		public <T> T await(FutureTask<T> task, long ms) {
			long end = System.currentTimeMillis() + ms;
			while (!task.isDone()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("engine job timed out");
				idleMain();
			}
			idleMain(); // lets the UI work that the job posted run
			try {
				return task.get();
			} catch (Exception e) {
				throw new RuntimeException(e.getCause());
			}
		}

		public MemoryBlock mb() {
			return (MemoryBlock) runtime.GetMemoryBlockObject();
		}

		/**
		 * As the engine's app does: puts the arguments into the memory block (Integer, Long, Float,
		 * Double as they are, String into the next string slot) and dispatches the action.
		 */
		public int dispatch(int actId, Object... args) {
			return (Integer) ask(actId, "", args)[0];
		}

		/**
		 * Dispatches as dispatch() does, then reads the answer back on the engine's thread in the
		 * order that out gives (i int, l long, f float, d double, s string): the dispatch's result
		 * first, then the values read.
		 */
		public Object[] ask(final int actId, final String out, final Object... args) {
			return call(new Callable<Object[]>() {
				@Override
				public Object[] call() {
					return exchange(actId, out, args);
				}
			});
		}

		/** ask() on the calling thread, for a job already on the engine's thread. */
		public Object[] exchange(int actId, String out, Object... args) {
					MemoryBlock mb = mb();
					mb.Reset();
					int slot = 0;
					for (Object a : args) {
						if (a instanceof Integer) mb.putInt((Integer) a);
						else if (a instanceof Long) mb.putLong((Long) a);
						else if (a instanceof Float) mb.putFloat((Float) a);
						else if (a instanceof Double) mb.putDouble((Double) a);
						else mb.JavaPutString(slot++, (String) a);
					}
					Object[] res = new Object[out.length() + 1];
					res[0] = runtime.ActionDispatch(0, actId);
					mb.Reset();
					for (int i = 0; i < out.length(); i++) {
						char c = out.charAt(i);
						res[i + 1] = c == 'i' ? mb.getInt() : c == 'l' ? mb.getLong() : c == 'f' ? mb.getFloat()
								: c == 'd' ? (Object) mb.getDouble() : mb.getString();
					}
					return res;
		}
	}

	private static final HashMap<String, App> apps = new HashMap<String, App>();
	private static final List<int[]> messages = new ArrayList<int[]>();
	private static final HashMap<Integer, Integer> focus = new HashMap<Integer, Integer>();
	private static final List<Integer> threads = new ArrayList<Integer>();

	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the main looper run for ms of real time, while other threads work. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			idleMain();
	}

	/** The main app's engine, or null while AmpMain has not been reached. */
	public static synchronized App main() {
		return apps.get("");
	}

	public static synchronized App app(String url) {
		return apps.get(url);
	}

	/** Each message Java posted: thread, window, message, wParam, lParam. */
	public static List<int[]> messages() {
		synchronized (messages) {
			return new ArrayList<int[]>(messages);
		}
	}

	public static void clearMessages() {
		synchronized (messages) {
			messages.clear();
		}
	}

	/** The messages of one id, in the order posted. */
	public static List<int[]> messages(int msg) {
		List<int[]> found = new ArrayList<int[]>();
		for (int[] m : messages())
			if (m[2] == msg)
				found.add(m);
		return found;
	}

	private static int run(String key, App app) {
		synchronized (Engine.class) {
			App old = apps.put(key, app);
			if (old != null)
				old.ended = true;
		}
		app.serve();
		return 0;
	}

	@Implementation
	protected static int AmpMain(AWSService pAWS, RuntimeService pRuntime, int iMode, long lArgu, Object AppLock) {
		return run("", new App(pAWS, pRuntime, iMode));
	}

	@Implementation
	protected static int AppMain(String AppURL, long lArgu, RuntimeService pRuntime) {
		return run(AppURL, new App(null, pRuntime, 0));
	}

	private static int record(int thread, int hwnd, int msg, int w, int l) {
		synchronized (messages) {
			messages.add(new int[] { thread, hwnd, msg, w, l });
		}
		return 1;
	}

	@Implementation
	protected static int JavaSendMessage(int hwnd, int message, int wParam, int lParam) {
		return record(0, hwnd, message, wParam, lParam);
	}

	@Implementation
	protected static int JavaPostThreadMessage(int thread, int hwnd, int msg, int wParam, int lParam, int a2, int a3) {
		return record(thread, hwnd, msg, wParam, lParam);
	}

	@Implementation
	protected static int JavaPostDragMessage(int thread, int hwnd, int msg, int wParam, int lParam) {
		return record(thread, hwnd, msg, wParam, lParam);
	}

	@Implementation
	protected static synchronized int JavaIsFocusWnd(int thread, int hwnd) {
		Integer f = focus.get(thread);
		return f != null && f == hwnd ? 1 : -1;
	}

	@Implementation
	protected static synchronized int JavaSwitchFocusToWnd(int thread, int hwnd) {
		focus.put(thread, hwnd);
		return 1;
	}

	@Implementation
	protected static synchronized int JavaNotifyTopFocusWnd(int thread, int isOnlyShareHandle) {
		return threads.contains(thread) ? 1 : 0;
	}

	/** The characters a mask edit asked the engine to check, in order. */
	public static final StringBuffer inputChecks = new StringBuffer();

	@Implementation
	protected static int JavaInputCheck(int inputCheck, String inputName, int baseX, int baseY, int width,
			char pre, char suf) {
		inputChecks.append(pre);
		return 0;
	}

	@Implementation
	protected static synchronized int JavaGetCurrentThreadId() {
		int id = (int) Thread.currentThread().getId();
		if (!threads.contains(id))
			threads.add(id);
		return id;
	}

	@Resetter
	public static synchronized void reset() {
		for (App app : apps.values())
			app.ended = true;
		apps.clear();
		focus.clear();
		threads.clear();
		inputChecks.setLength(0);
		clearMessages();
	}
}
