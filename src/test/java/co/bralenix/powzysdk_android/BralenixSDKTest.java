/*
 * Robolectric tests of BralenixSDK's public calls, against a service started fresh for each test.
 * Each test checks what the host's notifier heard, in order, and what BralenixStorage kept. start
 * clears the SDK's kept connection and lock, and stop drains background tasks before stopping the
 * service. connect waits for a stored token, because setDeveloperKey returns before the token
 * arrives.
 */
package co.bralenix.powzysdk_android;

import static co.bralenix.powzysdk_android.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BralenixSDKTest
{
	private BralenixServiceStandIn service;
	private Application app;
	private BralenixStorage storage;
	private final SdkTestSupport.Calls notifier = new SdkTestSupport.Calls();

	@Before
	public void start() throws Exception
	{
		service = SdkTestSupport.startService();
		app = RuntimeEnvironment.getApplication();
		storage = new BralenixStorage(app);
	}

	@After
	public void stop() throws InterruptedException
	{
		SdkTestSupport.stopService(service);
	}

	private void goOffline()
	{
		// getActiveNetworkInfo now returns null, so BralenixPhoneData.isNetworkAvailable answers
		// false for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void connect() throws Exception
	{
		BralenixSDK.setDeveloperKey(app, "developer", "application", notifier);
		// An empty stored token means the connection has not finished yet.
		await(() -> storage.getToken().length() != 0);
	}

	@Test
	public void setDeveloperKeyStoresKeysFetchesTokenAndReportsSavedSuccess() throws Exception
	{
		// A success saved by a previous run; connecting must report it before "connected" and then
		// clear it.
		storage.setUnit("{\"ID\":\"sword\", \"type\":1 }");
		connect();
		assertEquals(Arrays.asList("success sword", "connected"), notifier.calls);
		assertEquals("developer", storage.getUsername());
		assertEquals("application", storage.getLicense());
		// The raw preference value is not the plain username, so it can only be read back through
		// BralenixStorage.
		assertNotEquals("developer", app.getSharedPreferences("BralenixLibrary", 0).getString("BralenixLibrary.Username", ""));
		assertEquals("", storage.getUnit());
		await(() -> service.locales.size() == 1);
		// The first locale report to reach the service is JSON with a LanguageCode field.
		assertTrue(new JSONObject(service.locales.get(0)).has("LanguageCode"));
	}

	@Test
	public void setDeveloperKeyReportsSavedFailureAndAFailedConnection() throws Exception
	{
		storage.setUnit("{\"ID\":\"shield\", \"type\":-1 }");
		BralenixSDK.setDeveloperKey(app, "developer", "application", notifier);
		// A null context reports "not connected", and a null notifier must not throw, with or
		// without a context. The expected order needs the first call's "connected" to arrive
		// before this second call reports.
		BralenixSDK.setDeveloperKey(null, "developer", "application", notifier);
		BralenixSDK.setDeveloperKey(app, "developer", "application", null);
		BralenixSDK.setDeveloperKey(null, "developer", "application", null);
		assertEquals(Arrays.asList("failure shield", "connected", "not connected"), notifier.calls);
	}

	@Test
	public void offerAnswersComeFromTheService() throws Exception
	{
		connect();
		BralenixSDK.hasOfferAvailableForItem(app, "sword", notifier);
		BralenixSDK.hasOfferAvailableForItem(app, "dragon", notifier);
		// The answers can arrive in either order, so the test waits for 3 calls (two offers plus
		// "connected") and checks with containsAll.
		await(() -> notifier.calls.size() == 3);
		assertTrue(notifier.calls.containsAll(Arrays.asList("offer sword true", "offer dragon false")));
	}

	@Test
	public void offerIsFalseAtOnceOffline() throws Exception
	{
		connect();
		goOffline();
		BralenixSDK.hasOfferAvailableForItem(app, "sword", notifier);
		// There is no await here, so the offline answer of false must be given within the call.
		assertEquals("offer sword false", notifier.calls.get(notifier.calls.size() - 1));
	}

	@Test
	public void rejectedTokenIsReplacedAndTheCallRepeatedOnce() throws Exception
	{
		connect();
		// The service rejects this token. The SDK must fetch a new one and repeat the request
		// once, so two tokens are issued in total: one by connect and one by the renewal.
		storage.setToken("stale");
		BralenixSDK.hasOfferAvailableForItem(app, "sword", notifier);
		await(() -> notifier.calls.contains("offer sword true"));
		assertEquals(2, service.tokensIssued());
	}

	@Test
	public void onResumeReportsTheSavedResultOnce() throws Exception
	{
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opening a unit registers the notifier that onResume later reports to.
		BralenixSDK.showUnitForItem(host, "sword", notifier);
		// A saved type 1 reports success, -1 reports failure, and -2 reports nothing while online.
		// onResume runs twice per case to show that the second call reports nothing more.
		String[][] cases = {{"1", "success sword"}, {"-1", "failure sword"}, {"-2", null}};
		for (String[] saved : cases)
		{
			notifier.calls.clear();
			storage.setUnit("{\"ID\":\"sword\", \"type\":" + saved[0] + " }");
			BralenixSDK.onResume(host);
			BralenixSDK.onResume(host);
			assertEquals(saved[1] == null ? Collections.emptyList() : Collections.singletonList(saved[1]), notifier.calls);
		}
		// calls is still empty after the -2 case, so the list holds only the offline report that
		// follows.
		goOffline();
		storage.setUnit("{\"ID\":\"sword\", \"type\":-2 }");
		BralenixSDK.onResume(host);
		assertEquals(Collections.singletonList("no internet"), notifier.calls);
	}

	private static String action(int unitID, String itemID)
	{
		// One completed-unit record in the JSON form the SDK stores; only UnitID and ItemID vary
		// between calls.
		return "{\"UnitID\":" + unitID + ",\"ItemID\":\"" + itemID + "\",\"Success\":true,\"StartDate\":\"01/12/2026 - 10:00:00\",\"EndDate\":\"01/12/2026 - 10:01:00\"}";
	}

	@Test
	public void completedUnitsAreAllSentInOneRun() throws Exception
	{
		connect();
		storage.setCompletedActions("{\"CompletedActions\":[" + action(101, "sword") + "," + action(102, "shield") + "," + action(103, "potion") + "]}");
		// The constructor alone starts the upload, and drainAsyncTasks waits for it to finish.
		new BralenixUpdateCompletedUnits(app);
		SdkTestSupport.drainAsyncTasks();
		// All three records go out in one run, in stored order, and the store is then emptied.
		assertEquals(3, service.servedUnits.size());
		assertEquals("potion", new JSONObject(service.servedUnits.get(2)).getString("ItemID"));
		assertEquals("", storage.getCompletedActions());
	}

	@Test
	public void completedUnitTheServiceRefusesStaysStored() throws Exception
	{
		connect();
		// The service refuses unit 999, so the stored text must stay exactly as it was written.
		String pending = "{\"CompletedActions\":[" + action(999, "sword") + "]}";
		storage.setCompletedActions(pending);
		new BralenixUpdateCompletedUnits(app);
		SdkTestSupport.drainAsyncTasks();
		assertTrue(service.servedUnits.isEmpty());
		assertEquals(pending, storage.getCompletedActions());
	}

	@Test
	public void imageIsFetchedOnceThenReadFromTheCache() throws Exception
	{
		BralenixCashing cashing = new BralenixCashing(app);
		String url = service.fileUrl("brand.png");
		Bitmap fetched = cashing.getImage(url);
		assertNotNull(fetched);
		// Once the service has stopped, the second getImage can only succeed from
		// BralenixCashing's cache; equal widths tie it to the fetched image.
		service.stop();
		Bitmap cached = cashing.getImage(url);
		assertNotNull(cached);
		assertEquals(fetched.getWidth(), cached.getWidth());
	}

	@Test
	public void brandImageMapIsKept()
	{
		Map<String, String> map = new HashMap<>();
		map.put("brand", "brand.png");
		storage.setBrandImageMap(map);
		// A new BralenixStorage reads the map back, so the map is persisted rather than held in
		// the instance.
		assertEquals(map, new BralenixStorage(app).getBrandImageMap());
	}
}
