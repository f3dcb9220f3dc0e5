package org.cocos2dx.lib;

import static co.bralenix.powzysdk_android.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.bralenix.powzysdk_android.BralenixServiceStandIn;
import co.bralenix.powzysdk_android.BralenixUnitActivity;
import co.bralenix.powzysdk_android.SdkTestSupport;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest
{
	private BralenixServiceStandIn service;
	private ActivityController<Cocos2dxActivity> controller;
	private Cocos2dxActivity activity;

	@Before
	public void start() throws Exception
	{
		service = SdkTestSupport.startService();
		// setup() takes the activity through create, start and resume, so the static calls in each
		// test reach a running activity.
		controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() throws InterruptedException
	{
		SdkTestSupport.stopService(service);
	}

	/** What the game's natives received, in order. */
	private static List<String> received()
	{
		return ShadowLog.getLogsForTag(ShadowCocos2dxActivity.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static void awaitReceived(String message) throws InterruptedException
	{
		// contains needs an exact match, so an expected string must follow the shadow's message
		// format word for word.
		await(() -> received().contains(message));
	}

	@Test
	public void offerAnswersReachTheGame() throws Exception
	{
		Cocos2dxActivity.setDeveloperKey("developer", "application");
		Cocos2dxActivity.hasOfferAvailableForItem("sword");
		Cocos2dxActivity.hasOfferAvailableForItem("dragon");
		awaitReceived("offerAvailable sword true");
		awaitReceived("offerAvailable dragon false");
	}

	@Test
	public void unitSuccessReachesTheGame() throws Exception
	{
		Cocos2dxActivity.setDeveloperKey("developer", "application");
		Cocos2dxActivity.showUnitForItem("sword");
		// Runs the work queued on the main looper before the next started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		BralenixUnitActivity unitActivity = SdkTestSupport.open(shadowOf(activity).getNextStartedActivity());
		SdkTestSupport.playVideoToEnd(unitActivity);
		// Pausing and resuming the activity imitates coming back from the unit screen; the success
		// message is awaited only after that.
		controller.pause().resume();
		awaitReceived("unitSucceeded sword");
	}

	@Test
	public void bannerIsSizedCentredAndItsHeightHandedOn() throws Exception
	{
		Cocos2dxActivity.showBanner("banner-unit", false);
		// Waits for any bannerHeight line, whatever its number, because the number depends on
		// screen density.
		await(() -> received().stream().anyMatch(message -> message.startsWith("bannerHeight ")));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Cocos2dxActivity.access$2200(activity).getLayoutParams();
		float density = activity.getResources().getDisplayMetrics().density;
		// Width and height are the 320 by 50 dp banner size in pixels, truncated. At density 1.5
		// that is 480 by 75, and the game must then receive "bannerHeight 75".
		assertEquals((int) (320 * density), params.width);
		assertEquals((int) (50 * density), params.height);
		// RelativeLayout.TRUE in the CENTER_HORIZONTAL slot means the view is centred
		// horizontally.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		assertTrue(received().contains("bannerHeight " + (int) (50 * density)));
	}

	@Test
	public void bannerKeepsItsSizeWhenTheFlagIsSet() throws Exception
	{
		Cocos2dxActivity.showBanner("banner-unit", true);
		// The AdView stub reports a load as successful for a non-empty ad unit id. The resulting
		// line is logged under Cocos2dxActivity.TAG, not the shadow's tag.
		await(() -> ShadowLog.getLogsForTag(Cocos2dxActivity.TAG).stream().anyMatch(log -> log.msg.equals("Google AdMob AD loaded.")));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Cocos2dxActivity.access$2200(activity).getLayoutParams();
		// With the flag set, the width stays WRAP_CONTENT and the centre rule is unset, which
		// getRules reports as 0.
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.width);
		assertEquals(0, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
	}

	@Test
	public void bannerFailureIsLogged() throws Exception
	{
		// An empty ad unit id makes the AdView stub report a failed load with
		// ERROR_CODE_INVALID_REQUEST.
		Cocos2dxActivity.showBanner("", false);
		await(() -> ShadowLog.getLogsForTag(Cocos2dxActivity.TAG).stream().anyMatch(log -> log.msg.equals("Google AdMob AD failed to load.")));
	}

	@Test
	public void amountReachesTheGameAndTheGameViewTakesFocus() throws Exception
	{
		// Another focusable view takes focus first. The final check then shows that amountReceived
		// moves focus to the view access$2500 returns, rather than that view having held focus all
		// along.
		View other = new View(activity);
		other.setFocusableInTouchMode(true);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(other);
		other.requestFocus();
		assertFalse(Cocos2dxActivity.access$2500(activity).isFocused());
		Cocos2dxActivity.amountReceived(25);
		awaitReceived("amountReceived 25");
		// Focus is awaited rather than asserted, because the message line alone does not show that
		// focus has moved.
		await(() -> Cocos2dxActivity.access$2500(activity).isFocused());
	}

	@Test
	public void imageReachesTheGame() throws Exception
	{
		// The shadow logs only the size and data.length, so 24 zero bytes at 2 by 3 give "2x3 24
		// bytes".
		Cocos2dxActivity.imageReceived(2, 3, new byte[24]);
		awaitReceived("imageReceived 2x3 24 bytes");
	}
}
