/*
 * Helpers shared by both test classes. Calls turns every notifier callback into a line in one
 * list. The static helpers reset BralenixSDK's statics, wait for AsyncTask and main-looper work,
 * and drive unit screens through their views. Every wait polls and idles the main looper, because
 * posted UI work runs only when the test idles it.
 */
package co.bralenix.powzysdk_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: waits on the SDK's background work and opens the unit screens it starts. */
public class SdkTestSupport
{
	/** Records every notifier call as a line, such as "success sword" or "offer sword true". */
	public static class Calls implements BralenixTaskNotifier, BralenixConnectionNotifier, BralenixOfferAvailableForItemNotifier
	{
		/**
		 * CopyOnWriteArrayList, so callbacks from background threads can add lines while the test
		 * reads the list.
		 */
		public final List<String> calls = new CopyOnWriteArrayList<>();

		public void didSuccessfullyEndTask(String itemID) { calls.add("success " + itemID); }
		public void didUnsuccessfullyEndTask(String itemID) { calls.add("failure " + itemID); }
		public void noInternetNetworkAvailable() { calls.add("no internet"); }
		public void didConnectSuccessfully() { calls.add("connected"); }
		public void didConnectUnsuccessfully() { calls.add("not connected"); }
		public void hasOfferAvailable(boolean available, String itemID) { calls.add("offer " + itemID + " " + available); }
	}

	/**
	 * Starts the service stand-in, drops the connection that BralenixSDK kept from an earlier test
	 * and releases the lock that an earlier test's unit screen left set.
	 */
	public static BralenixServiceStandIn startService() throws Exception
	{
		// httpConnection is private, so it is cleared by reflection; a connection kept from an
		// earlier test would belong to that test's service.
		ReflectionHelpers.setStaticField(BralenixSDK.class, "httpConnection", null);
		// locked is visible within this package; left true, it would make the SDK drop every
		// showUnitForItem.
		BralenixSDK.locked = false;
		BralenixServiceStandIn service = new BralenixServiceStandIn();
		service.start(0);
		return service;
	}

	/**
	 * Stops the service once the AsyncTasks queued so far have run: a request cut off by the stop
	 * could wait for its answer for ever, and hold up every AsyncTask after it.
	 */
	public static void stopService(BralenixServiceStandIn service) throws InterruptedException
	{
		drainAsyncTasks();
		service.stop();
	}

	/** Waits until the AsyncTasks queued so far have run. */
	public static void drainAsyncTasks() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		await(() -> done.getCount() == 0);
	}

	/** Runs the main looper until condition holds, for at most 20 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		// A 20000 ms deadline: a condition still false by then fails with "timed out" rather than
		// hanging the run.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			// Idling on every pass runs the work that background threads posted, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short sleep between polls gives background threads time to work instead of
			// spinning.
			Thread.sleep(20);
		}
	}

	/** Opens the unit screen that intent starts, and waits until its unit is shown or it closes. */
	public static BralenixUnitActivity open(Intent intent) throws InterruptedException
	{
		BralenixUnitActivity activity = Robolectric.buildActivity(BralenixUnitActivity.class, intent).setup().get();
		// The first content view is the loading view, so any other view means the unit has been
		// drawn.
		View loading = content(activity);
		// For a video, the wait also covers the VideoView's URI, since the layout can change
		// before the URI is set.
		await(() -> activity.isFinishing() || content(activity) != loading
				&& (!activity.videoStarted || shadowOf(activity.videoView).getVideoURIString() != null));
		return activity;
	}

	/** The video of a unit screen starts playing and plays to its end. */
	public static void playVideoToEnd(BralenixUnitActivity activity)
	{
		ShadowVideoView video = shadowOf(activity.videoView);
		// The listeners are called directly with null because Robolectric plays no media; prepared
		// comes before completion, as with a real player.
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
	}

	/** Ticks the box of the answer with that text, then taps Send. */
	public static void answer(BralenixUnitActivity activity, String answer)
	{
		((ViewGroup) find(content(activity), answer).getParent()).getChildAt(0).performClick();
		// The tick box is taken as child 0 of the answer text's parent, so each answer row must
		// keep its box first; Send must be a TextView whose text is exactly Send.
		find(content(activity), "Send").performClick();
	}

	private static View find(View view, String text)
	{
		// Depth first, parent before children: the first TextView in layout order whose text
		// matches wins, and null is returned when none matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		// The instanceof check in the loop condition ends the loop at once for a view that is not
		// a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	public static View content(Activity activity)
	{
		// Child 0 of android.R.id.content is the view that the activity passed to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
