/*
 * Runs device actions through the app's action interface under Robolectric and checks each answer
 * against the shadowed Android service behind it. Plain queries use app.ask and answer at once.
 * Jobs that open another activity are queued with start. startedForResult then idles the main
 * looper until the launched intent appears, answer hands back a result, and app.await collects the
 * reply. The nested Gallery provider is registered under the media authorities so the camera,
 * video and album jobs have paths to resolve. In every reply the checked values start at index 1
 * and follow the letters of the format string.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import standin.Engine;
import zenmelin.tresnet.prdcercadeti.MainActivity;
import zenmelin.tresnet.prdcercadeti.R;

public class DeviceJobsTest extends AppTest {
	/** Queues the action; its answer is read once the other app has answered. */
	private FutureTask<Object[]> start(int act, String out, Object... args) {
		// The exchange runs as a future so the test thread stays free to find and answer the
		// launched activity, and only then reads the reply through app.await.
		return app.submit(() -> app.exchange(act, out, args));
	}

	/**
	 * Polls Robolectric's record of activities started for a result, idling the main looper
	 * between peeks, so it returns only after the queued job has really launched something.
	 */
	private Intent startedForResult() {
		ShadowActivity.IntentForResult i;
		while ((i = shadowOf(activity).peekNextStartedActivityForResult()) == null)
			Engine.idleMain();
		// Peeking leaves the entry in place, while get consumes it, so the next call waits for the
		// next launch instead of returning this one again.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * Hands the result to the activity as if the launched intent had returned, which is what lets
	 * a pending job finish.
	 */
	private void answer(Intent request, int code, Intent data) {
		shadowOf(activity).receiveResult(request, code, data);
	}

	@Test
	public void deviceInfoFromTheDevice() {
		// Index 0 is not checked; fields 1 to 5 are compared with the density, the visible frame's
		// width and height, the OS release and the model.
		Object[] r = app.ask(98, "iiiss");
		assertEquals(activity.getResources().getDisplayMetrics().densityDpi, r[1]);
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		assertEquals(frame.width(), r[2]);
		assertEquals(frame.height(), r[3]);
		assertEquals(Build.VERSION.RELEASE, r[4]);
		assertEquals(Build.MODEL, r[5]);
		// Only the presence of action 101's string is checked.
		assertNotNull(app.ask(101, "s")[1]);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Memory is set in bytes: 2048 << 20 is 2048 MiB and 512 << 20 is 512 MiB, which the
		// answer reports as 2048 and 512.
		mi.totalMem = 2048L << 20;
		mi.availMem = 512L << 20;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats takes total, free and available block counts, and the answer reports data
		// total, data available and external total.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
		r = app.ask(102, "iiiiii");
		assertEquals(2048, r[1]);
		assertEquals(512, r[2]);
		long block = 4096; // Robolectric's StatFs block size
		// Block counts become whole MiB by shifting: 1000 × 4096 = 4,096,000 bytes >> 20 = 3, 250
		// × 4096 >> 20 = 0, and 2000 × 4096 >> 20 = 7.
		assertEquals((int) (1000 * block >> 20), r[3]);
		assertEquals((int) (250 * block >> 20), r[4]);
		assertEquals((int) (2000 * block >> 20), r[5]);

		// With Robolectric's default active network the answer is 1, and clearing the network
		// turns it into 0.
		assertEquals(1, app.ask(105, "i")[1]);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, app.ask(105, "i")[1]);
	}

	@Test
	public void notifications() {
		// Each call returns a new notification id, and the second string argument becomes the
		// content title.
		int a = (Integer) app.ask(96, "i", "Download done", "Files")[1];
		int b = (Integer) app.ask(96, "i", "Second", "")[1];
		assertTrue(a != b);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(a);
		assertEquals("Files", shadowOf(n).getContentTitle().toString());
		// The ongoing flag keeps the user from swiping the notification away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.drawable.launcher_icon, n.getSmallIcon().getResId());
		// Tapping the notification opens MainActivity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// A cancel answers 1 and removes the notification; a second cancel of the same id answers
		// 0.
		assertEquals(1, app.ask(97, "i", a)[1]);
		assertNull(shadowOf(nm).getNotification(a));
		assertEquals("unknown id", 0, app.ask(97, "i", a)[1]);
	}

	@Test
	public void browseUrl() {
		// This action starts the page with a plain startActivity, not for a result, so
		// getNextStartedActivity finds it and no reply needs awaiting.
		app.dispatch(117, "http://127.0.0.1/page");
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://127.0.0.1/page", it.getDataString());
	}

	@Test
	public void sendMail() throws Exception {
		// A handler for message/rfc822 sends is registered first so the send intent has an
		// activity to resolve to.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"),
				new android.content.pm.ResolveInfo());
		// Recipients are split on '|', so the two addresses give two EXTRA_EMAIL entries. The
		// empty attachment list keeps it a single ACTION_SEND without EXTRA_STREAM.
		FutureTask<Object[]> job = start(74, "i", "a@example.com|b@example.com", "", "", "Hi", "Body", "", 0);
		Intent mail = startedForResult();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(2, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertFalse("no attachment", mail.hasExtra(Intent.EXTRA_STREAM));
		answer(mail, Activity.RESULT_OK, null);
		// A mail that returns RESULT_OK answers 1.
		assertEquals(1, app.await(job)[1]);

		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822"),
				new android.content.pm.ResolveInfo());
		// Two '|'-separated attachments switch the intent to ACTION_SEND_MULTIPLE with two stream
		// URIs, which needs its own resolve entry above.
		job = start(74, "i", "a@example.com", "", "", "Hi", "Body", "x.txt|y.txt", 1);
		mail = startedForResult();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		answer(mail, Activity.RESULT_CANCELED, null);
		// A cancelled mail answers 2, not 0.
		assertEquals(2, app.await(job)[1]);
	}

	@Test
	public void cameraPhotoIntoTheGivenFolder() throws Exception {
		// Gallery is registered under the media authority so the job's media-store lookups have a
		// provider to answer them.
		Robolectric.setupContentProvider(Gallery.class, "media");
		File folder = new File(activity.getCacheDir(), "shots");
		// The first int 1 selects an image capture (the video test passes 0). Here the folder ends
		// in a slash, while the video test passes one without.
		FutureTask<Object[]> job = start(93, "is", 1, 0, 0, folder.getPath() + "/");
		Intent capture = startedForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Intent data = new Intent();
		data.putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The camera returns only a small bitmap in the data extra. The job must still produce a
		// non-empty .jpg inside the given folder, which is what gets checked.
		answer(capture, Activity.RESULT_OK, data);
		Object[] r = app.await(job);
		assertEquals(1, r[1]);
		File photo = new File((String) r[2]);
		assertEquals(folder, photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg"));
		assertTrue("a file, not a folder", photo.isFile() && photo.length() > 0);

		job = start(93, "is", 1, 0, 0, folder.getPath() + "/");
		// A cancelled capture answers 0, and no path is checked.
		answer(startedForResult(), Activity.RESULT_CANCELED, null);
		assertEquals(0, app.await(job)[1]);
	}

	@Test
	public void videoRecordingCopiesTheNewestVideo() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		// These files sit where Gallery.query points for a table's newest entry: clip.3gp for
		// video URIs and shot.jpg for any other.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "clip.3gp"))) {
			out.write("video".getBytes());
		}
		new FileOutputStream(new File(activity.getCacheDir(), "shot.jpg")).close();
		File folder = new File(activity.getCacheDir(), "films");
		FutureTask<Object[]> job = start(93, "is", 0, 0, 0, folder.getPath());
		Intent record = startedForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
		answer(record, Activity.RESULT_OK, null); // a camera app that answers no intent
		Object[] r = app.await(job);
		assertEquals(1, r[1]);
		File video = new File((String) r[2]);
		assertEquals(folder, video.getParentFile());
		// The copy keeps the source bytes, so reading it back gives the word written above.
		assertEquals("video", new String(java.nio.file.Files.readAllBytes(video.toPath())));
	}

	/** The gallery stand-in: a document id, then the media store's row for it. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * With no selection arguments a media query answers the table's newest file, chosen by
		 * whether the URI path mentions video. With arguments it answers a DCIM path built from
		 * the first one, so 5 gives /sdcard/DCIM/photo5.jpg. Any other authority answers a single
		 * null row.
		 */
		@Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			if ("media".equals(uri.getAuthority()) && args == null) // a table's newest file
				c.addRow(new Object[] { new File(getContext().getCacheDir(), uri.getPath().contains("video") ? "clip.3gp" : "shot.jpg").getPath() });
			else if ("media".equals(uri.getAuthority()))
				c.addRow(new Object[] { "/sdcard/DCIM/photo" + args[0] + ".jpg" });
			else
				c.addRow(new Object[] { null });
			return c;
		}
		/** The media scan that a file:// camera output asks for on this targetSdk. */
		@Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Every call answers the same fixed image URI in EXTRA_STREAM, whatever method is
			// named.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		/**
		 * The remaining operations answer empty results, since the tests only read from this
		 * provider.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void albumAndMedia() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		// The picked URI belongs to the documents authority, whose query answers a null path. The
		// job must therefore turn the id image:5 into a media query whose first argument is 5 to
		// reach the DCIM path checked below.
		Robolectric.setupContentProvider(Gallery.class, "com.android.providers.media.documents");
		FutureTask<Object[]> job = start(94, "is", 0);
		Intent pick = startedForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		answer(pick, Activity.RESULT_OK, new Intent().setData(
				Uri.parse("content://com.android.providers.media.documents/document/image:5")));
		assertEquals("/sdcard/DCIM/photo5.jpg", app.await(job)[2]);

		File clip = new File(activity.getCacheDir(), "clip.mp4");
		new FileOutputStream(clip).close();
		job = start(95, "i", clip.getPath());
		Intent play = startedForResult();
		assertEquals(Uri.fromFile(clip), play.getData());
		answer(play, Activity.RESULT_OK, null);
		assertEquals(1, app.await(job)[1]);
		// A missing file or a null name answers 0 through a plain ask, with no activity to answer.
		assertEquals("no such file", 0, app.ask(95, "i", "/nowhere/x.mp4")[1]);
		assertEquals("no file name", 0, app.ask(95, "i", (Object) null)[1]);
	}
}
