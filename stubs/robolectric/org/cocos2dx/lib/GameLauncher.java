/*
 * Stand-in for the game's native code at the program's start, with Robolectric as the Android
 * host: starts the service stand-in on loopback, starts Cocos2dxActivity, and calls the activity's
 * static entry points as the game would: set up the SDK with a developer key and an application
 * key, check the offer for each item, then show the unit for the first item that has one. It runs
 * the UI and GL threads until the answers arrive and prints what the game received and which
 * screen opened. The keys come as the system properties game.developerKey and game.applicationKey
 * (either may be empty), the items as arguments.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.bralenix.powzysdk_android.BralenixServiceStandIn;
import co.bralenix.powzysdk_android.BralenixUnitActivity;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	private static final String[] KINDS = {"no", "video", "video-question", "question", "HTML5"};

	public static void main(String[] args)
	{
		if (args.length == 0 || System.getProperty("game.developerKey") == null || System.getProperty("game.applicationKey") == null)
		{
			System.err.println("usage: java -Dgame.developerKey=KEY -Dgame.applicationKey=KEY GameLauncher ITEM [ITEM ...]");
			System.exit(2);
		}
		// The sandbox loads its own copy of this class: the items cross over as a property.
		System.setProperty("game.items", String.join("\n", args));
		Result result = new JUnitCore().run(Request.method(GameLauncher.class, "play"));
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the UI thread until condition holds, for at most 30 s; false if it never did. */
	private static boolean runUntil(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	private static View content(Activity activity)
	{
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static List<String> received()
	{
		return ShadowLog.getLogsForTag(ShadowCocos2dxActivity.TAG).stream().map(log -> log.msg).toList();
	}

	@Test
	public void play() throws Exception
	{
		List<String> items = Arrays.asList(System.getProperty("game.items").split("\n"));
		BralenixServiceStandIn service = new BralenixServiceStandIn();
		service.start(0);
		System.out.println("Service stand-in at " + service.baseUrl());
		Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();

		Cocos2dxActivity.setDeveloperKey(System.getProperty("game.developerKey"), System.getProperty("game.applicationKey"));
		for (String item : items)
			Cocos2dxActivity.hasOfferAvailableForItem(item);
		runUntil(() -> items.stream().allMatch(item -> received().stream().anyMatch(message -> message.startsWith("offerAvailable " + item + " "))));
		String offered = items.stream().filter(item -> received().contains("offerAvailable " + item + " true")).findFirst().orElse(null);

		if (offered != null)
		{
			Cocos2dxActivity.showUnitForItem(offered);
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			BralenixUnitActivity screen = Robolectric.buildActivity(BralenixUnitActivity.class, intent).setup().get();
			// The loading screen shows until the unit is ready to be shown in its place.
			View loading = content(screen);
			runUntil(() -> screen.isFinishing() || content(screen) != loading);
			Object unit = ReflectionHelpers.getField(screen, "unit");
			int type = unit == null ? 0 : Math.max(0, (Integer) ReflectionHelpers.getField(unit, "type"));
			System.out.println("Screen opened for " + offered + ": " + screen.getClass().getSimpleName() + " with "
					+ KINDS[type] + " unit" + (type == 0 ? "" : " " + ReflectionHelpers.getField(unit, "ID") + " \"" + ReflectionHelpers.getField(unit, "name") + "\""));
		}
		service.stop();

		System.out.println("The game was told:");
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			if (log.tag.equals(ShadowCocos2dxActivity.TAG) || log.tag.equals(Cocos2dxActivity.TAG))
				System.out.println("  " + (log.tag.equals(ShadowCocos2dxActivity.TAG) ? "" : "(log) ") + log.msg);
	}
}
