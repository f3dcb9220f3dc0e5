/*
 * Robolectric tests that run BralenixUnitActivity end to end for each kind of unit: video, video
 * with questions, questions and HTML5, plus the paths that close the screen. start connects with a
 * notifier the tests never read. Each test opens the screen that showUnitForItem starts, drives it
 * through SdkTestSupport, and then checks the saved outcome by resuming the host through reported.
 * The item ID picks what the service returns; for example, "dragon" has no unit and "ring" has a
 * bundle that cannot be fetched.
 */
package co.bralenix.powzysdk_android;

import static co.bralenix.powzysdk_android.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BralenixUnitActivityTest
{
	private BralenixServiceStandIn service;
	private Activity host;
	private BralenixStorage storage;
	private final SdkTestSupport.Calls notifier = new SdkTestSupport.Calls();

	@Before
	public void start() throws Exception
	{
		service = SdkTestSupport.startService();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		storage = new BralenixStorage(host);
		BralenixSDK.setDeveloperKey(host, "developer", "application", new SdkTestSupport.Calls());
	}

	@After
	public void stop() throws InterruptedException
	{
		SdkTestSupport.stopService(service);
	}

	private BralenixUnitActivity show(String itemID) throws InterruptedException
	{
		BralenixSDK.showUnitForItem(host, itemID, notifier);
		// getNextStartedActivity removes the intent it returns, so each call of show consumes
		// exactly one started screen.
		return SdkTestSupport.open(shadowOf(host).getNextStartedActivity());
	}

	/** The result reported to the host once it resumes. */
	private String reported()
	{
		notifier.calls.clear();
		BralenixSDK.onResume(host);
		return String.join(",", notifier.calls);
	}

	/** The centre colour of the image on the finish screen: green congratulation, orange sorry. */
	private static int finishImageColour(BralenixUnitActivity activity)
	{
		ImageView image = (ImageView) ((ViewGroup) SdkTestSupport.content(activity)).getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Integer division picks the centre pixel; a 5 by 5 bitmap, for example, is sampled at (2,
		// 2).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void videoUnitPlaysAndSucceeds() throws Exception
	{
		BralenixUnitActivity activity = show("010");
		assertEquals("http://video.example/trailer.mp4", shadowOf(activity.videoView).getVideoURIString());
		SdkTestSupport.playVideoToEnd(activity);
		assertEquals(Color.rgb(67, 160, 71), finishImageColour(activity));
		// The completed unit is sent to the service in the background, hence the await.
		await(() -> service.servedUnits.size() == 1);
		JSONObject served = new JSONObject(service.servedUnits.get(0));
		assertEquals(101, served.getInt("UnitID"));
		assertEquals("010", served.getString("ItemID"));
		((ViewGroup) ((ViewGroup) ((ViewGroup) SdkTestSupport.content(activity)).getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		// Tapping the finish screen's button closes the screen, but the outcome is reported only
		// by the resume that follows.
		assertTrue(activity.isFinishing());
		assertEquals("success 010", reported());
	}

	@Test
	public void videoQuestionUnitAsksAfterTheVideo() throws Exception
	{
		BralenixUnitActivity activity = show("shield");
		SdkTestSupport.playVideoToEnd(activity);
		SdkTestSupport.answer(activity, "A shield");
		assertEquals("success shield", reported());

		// Reopening the same item works only because reported's onResume released the lock that
		// the first run set.
		activity = show("shield");
		SdkTestSupport.playVideoToEnd(activity);
		SdkTestSupport.answer(activity, "A map");
		assertEquals(Color.rgb(251, 140, 0), finishImageColour(activity));
		assertEquals("failure shield", reported());
	}

	@Test
	public void questionUnitSucceedsWhenEveryAnswerIsRight() throws Exception
	{
		BralenixUnitActivity activity = show("potion");
		SdkTestSupport.answer(activity, "Green");
		// After one right answer out of two, the saved unit is not yet a success; the result is
		// settled only when the last question is answered.
		assertFalse(storage.getUnit().contains("\"type\":1"));
		SdkTestSupport.answer(activity, "In town");
		assertEquals("success potion", reported());
	}

	@Test
	public void html5UnitIsUnzippedShownAndEnds() throws Exception
	{
		// Three ways out: the page loads the gameEnded address with success set to true or to
		// false, or the user taps the close button, which counts as failure.
		String[][] endings = {{"http://games.example/gameEnded?success=true", "success gem"},
				{"http://games.example/gameEnded?success=false", "failure gem"}, {"close", "failure gem"}};
		for (String[] ending : endings)
		{
			BralenixUnitActivity activity = show("gem");
			String page = shadowOf(activity.html5WebView).getLastLoadedUrl();
			// The bundle is unzipped to local files and opened at minigame/index.html, with
			// sibling files such as style/game.css in place.
			assertTrue(page, page.startsWith("file://") && page.endsWith("/minigame/index.html"));
			File index = new File(page.substring("file://".length()));
			assertTrue(index.isFile());
			assertTrue(new File(index.getParentFile(), "style/game.css").isFile());
			// Pages loaded from file URLs may not read other files or other origins.
			assertFalse(activity.html5WebView.getSettings().getAllowFileAccessFromFileURLs() || activity.html5WebView.getSettings().getAllowUniversalAccessFromFileURLs());
			if (ending[0].equals("close"))
				((ViewGroup) activity.html5WebView.getParent()).getChildAt(1).performClick();
			else
			{
				activity.html5WebView.loadUrl(ending[0]);
				// Robolectric loads no page, so after setting the URL the test reports progress
				// 100 to the WebChromeClient itself.
				shadowOf(activity.html5WebView).getWebChromeClient().onProgressChanged(activity.html5WebView, 100);
			}
			assertEquals(ending[1], reported());
		}
	}

	@Test
	public void html5PageErrorRecordsNoUnitAndCloses() throws Exception
	{
		BralenixUnitActivity activity = show("gem");
		shadowOf(activity.html5WebView).getWebViewClient().onReceivedError(activity.html5WebView, -2, "not found", "file:///missing.html");
		assertTrue(activity.isFinishing());
		// A load error closes the screen and saves type -2, which onResume reports as nothing
		// while online.
		assertTrue(storage.getUnit().contains("\"type\":-2"));
	}

	@Test
	public void html5BundleThatCannotBeFetchedRecordsNoUnitAndCloses() throws Exception
	{
		BralenixUnitActivity activity = show("ring");
		assertTrue(activity.isFinishing());
		assertTrue(storage.getUnit().contains("\"type\":-2"));
	}

	@Test
	public void itemWithoutUnitRecordsNoUnitAndCloses() throws Exception
	{
		BralenixUnitActivity activity = show("dragon");
		assertTrue(activity.isFinishing());
		// Both sides are compared as parsed JSON, so spacing in the stored text does not matter.
		assertEquals(new JSONObject("{\"ID\":\"dragon\", \"type\":-2 }").toString(), new JSONObject(storage.getUnit()).toString());
	}

	@Test
	public void offlineShowUnitTellsNoInternet()
	{
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BralenixSDK.showUnitForItem(host, "sword", notifier);
		// Offline, the notifier hears "no internet" within the call itself.
		assertEquals(Collections.singletonList("no internet"), notifier.calls);
	}

	@Test
	public void secondShowUnitIsIgnoredUntilTheHostResumes()
	{
		SdkTestSupport.Calls second = new SdkTestSupport.Calls();
		BralenixSDK.showUnitForItem(host, "potion", notifier);
		BralenixSDK.showUnitForItem(host, "potion", second);
		assertNotNull(shadowOf(host).getNextStartedActivity());
		// Only one screen was started; the second call is dropped, and its notifier hears nothing
		// even after the first run's result is reported.
		assertNull(shadowOf(host).getNextStartedActivity());
		// Saves a success as a finished screen would, without running one.
		storage.setUnit("{\"ID\":\"potion\", \"type\":1 }");
		assertEquals("success potion", reported());
		assertTrue(second.calls.isEmpty());
	}

	@Test
	public void unitScreenWithoutAKnownTypeCloses() throws Exception
	{
		// Started directly with an item ID but no type, the screen finds no known kind of unit and
		// closes.
		BralenixUnitActivity activity = SdkTestSupport.open(new Intent(host, BralenixUnitActivity.class).putExtra("itemID", "sword"));
		SdkTestSupport.drainAsyncTasks();
		// The decision comes from background work, so AsyncTasks are drained and the main looper
		// idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unitForPriceIsShown() throws Exception
	{
		// No item ID is given here; the unit is chosen from type and priceForUnit alone.
		Intent intent = new Intent(host, BralenixUnitActivity.class).putExtra("type", 2).putExtra("priceForUnit", 3.0);
		BralenixUnitActivity activity = SdkTestSupport.open(intent);
		assertEquals(103, activity.unit.ID);
		assertEquals("Which colour is the logo?", activity.unit.questionUnit.questions.get(0).text);
	}
}
