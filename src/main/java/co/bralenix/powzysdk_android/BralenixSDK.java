/*
 * Static entry points through which the host app drives the SDK. setDeveloperKey must run first:
 * it creates the instance from which the inner AsyncTasks are built. hasOfferAvailableForItem
 * needs that instance. showUnitForItem launches BralenixUnitActivity and sets a lock, and onResume
 * clears it. A unit's outcome is stored as JSON in BralenixStorage. onResume and setDeveloperKey
 * read that record, report it to a notifier and then clear it, so each outcome is delivered once.
 */
package co.bralenix.powzysdk_android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import co.bralenix.powzysdk_android.openUDID.OpenUDID_manager;

import org.json.JSONException;
import org.json.JSONObject;

public class BralenixSDK extends Application
{
	/**
	 * Created only in setDeveloperKey. The inner task classes need it to be instantiated.
	 */
	private static BralenixSDK							instance;
	/**
	 * Created lazily by the first offer check, with that caller's context, and reused afterwards.
	 */
	private static BralenixHttpConnection				httpConnection;
	/**
	 * Set by showUnitForItem and read by onResume when the unit screen returns.
	 */
	private static BralenixTaskNotifier				taskNotifier;
	/**
	 * Replaced by a fresh object on each showUnitForItem. The control-activity path of
	 * BralenixProcessHtmlUnit and BralenixUnitActivity1 read it.
	 */
	protected static BralenixUnitData					unitData;
	protected static String							VERSION = "v0.4";
	/**
	 * Built once when the class initialises, so a later change to VERSION does not change this
	 * path.
	 */
	protected static String							SERVER_PATH = 	"https://service.example/api/"+VERSION;

	protected static boolean				locked = false;
	
	public static void hasOfferAvailableForItem(Context ctx, String itemID, BralenixOfferAvailableForItemNotifier bralenixOfferAvailableForItemNotifier)
	{
		// Offline, the answer is false and is given synchronously, with no task started.
		if (BralenixPhoneData.isNetworkAvailable(ctx))
		{
			BralenixSDK.IsOfferAvailableForItem getOffer = instance.new IsOfferAvailableForItem();
			getOffer.context = ctx;
			getOffer.itemID = itemID;
			getOffer.bralenixOfferAvailableForItemNotifier = bralenixOfferAvailableForItemNotifier;
			getOffer.execute();
		}
		else
		{
			bralenixOfferAvailableForItemNotifier.hasOfferAvailable(false, itemID);
		}
	}
	
	public static void onResume(Context ctx)
	{
		// Releasing the lock first allows the next showUnitForItem once the host activity resumes.
		locked = false;
		BralenixStorage storage = new BralenixStorage(ctx);
		String unit = storage.getUnit();
				
    	if (unit != null)
    	{
    		int length = unit.length();
    		try
    		{
	    		// A stored empty string, as written by setUnit(""), fails the length check and is
	    		// skipped.
	    		if (length != 0 && unit != "")
	    		{
	    			JSONObject unitEntity = new JSONObject(unit);
	    			// getString turns the number -2 written by BralenixProcessHtmlUnit.unitFailed
	    			// into the string "-2".
	    			if (unitEntity.getString("type").equals("1"))
	    			{
						if (taskNotifier != null)
						{
			    			try
			    			{
			    				taskNotifier.didSuccessfullyEndTask(unitEntity.getString("ID"));
							} 
			    			catch (Exception e) 
			    			{
							}
						}
					}
	    			else if (unitEntity.getString("type").equals("-1"))
					{
						if (taskNotifier != null)
						{
			    			try
			    			{
								taskNotifier.didUnsuccessfullyEndTask(unitEntity.getString("ID"));
							}
			    			catch (Exception e)
			    			{
							}
						}
					}
	    			else if (unitEntity.getString("type").equals("-2"))
					{
						if (taskNotifier != null)
						{
			    			try
			    			{
								// A -2 record produces a callback only when the network is still
								// missing. Otherwise it is dropped silently.
								if (!BralenixPhoneData.isNetworkAvailable(ctx))
								{
									taskNotifier.noInternetNetworkAvailable();
								}
							}
			    			catch (Exception e)
			    			{
							}
						}
					}
	    			
					// Cleared after any record that parsed, including one with an unknown type. A
					// parse failure skips this, and the record stays.
					storage.setUnit("");
		   		}
    		}
			catch (JSONException e)
			{
			}
    	}
	}
	
	public static void setDeveloperKey(Context ctx, String username, String license, BralenixConnectionNotifier connectionNotifier)
	{
		try
		{
			instance = new BralenixSDK();
			OpenUDID_manager.sync(ctx);
			
			BralenixStorage storage = new BralenixStorage(ctx);
			
			storage.setUsername(username);
			storage.setLicense(license);
			
			// The token check runs asynchronously and is not awaited before didConnectSuccessfully
			// is called.
			if (BralenixPhoneData.isNetworkAvailable(ctx))
			{
				SetToken setToken = instance.new SetToken();
				setToken.context = ctx;
				setToken.execute();
			}

			// Replays an outcome left from an earlier session to connectionNotifier. A -2 record
			// is not reported here but is still cleared.
			String unit = storage.getUnit();
	    	if (unit != null)
			{
				if (unit.length() != 0 && unit != "")
				{
					try
					{
						JSONObject unitEntity = new JSONObject(unit);
						if (unitEntity.getString("type").equals("1"))
						{
							if (connectionNotifier != null)
							{
				    			try 
				    			{
				    				connectionNotifier.didSuccessfullyEndTask(unitEntity.getString("ID"));
								} 
				    			catch (Exception e)
				    			{
								}
							}
						}
						else if (unitEntity.getString("type").equals("-1"))
						{
							if (connectionNotifier != null)
							{
				    			try
				    			{
				    				connectionNotifier.didUnsuccessfullyEndTask(unitEntity.getString("ID"));
				    			}
				    			catch (Exception e)
				    			{
								}
							}
						}
						storage.setUnit("");
					}
					catch (JSONException e)
					{
					}
				}
			}
			// Starts the background upload of pending completed actions.
			if (BralenixPhoneData.isNetworkAvailable(ctx)) new BralenixUpdateCompletedUnits(ctx);
			if (connectionNotifier != null)
				connectionNotifier.didConnectSuccessfully();
		}
		catch (Exception e)
		{
			// Any exception in the block reaches this handler, including one thrown by
			// didConnectSuccessfully itself. In that case didConnectUnsuccessfully follows.
			Log.e("BralenixLibrary", "BralenixLibrary.setDeveloperKeyAndLicense: Exception:"+e.toString());
			if (connectionNotifier != null)
				connectionNotifier.didConnectUnsuccessfully();
		}
	}
	
	public static void showUnitForItem(Context ctx, String itemID, BralenixTaskNotifier taskNotifier)
	{
			// While a unit screen is open, further calls are ignored until onResume releases the
			// lock.
				if (!locked)
				{
					// Cleared before the network check, so an offline call leaves no earlier
					// notifier behind.
					BralenixSDK.taskNotifier = null;
					if (BralenixPhoneData.isNetworkAvailable(ctx))
					{
						// The lock is set only when the activity is actually launched.
						locked = true;
						BralenixSDK.taskNotifier = taskNotifier;
						unitData = new BralenixUnitData();
						
						// ctx must be an Activity because of the cast used to start the screen.
						// The intent carries the current orientation, type 1 and the item ID.
						Intent myIntent = new Intent(ctx, BralenixUnitActivity.class);
						
						myIntent.putExtra("orientation", ctx.getResources().getConfiguration().orientation);
						myIntent.putExtra("type", 1);
						myIntent.putExtra("itemID", itemID);
						((Activity)ctx).startActivity(myIntent);
					}
					else
					{
						// Offline, the notifier is called directly and the lock stays off.
						taskNotifier.noInternetNetworkAvailable();
					}
				}
	}
		
	private class IsOfferAvailableForItem extends AsyncTask<String, Void, String>
	{
		boolean successful = false;
		Context context;
		String itemID;
		BralenixOfferAvailableForItemNotifier bralenixOfferAvailableForItemNotifier;
		
		@Override
		protected String doInBackground(String... params)
		{
			if (httpConnection == null)
			{
				httpConnection = new BralenixHttpConnection(context);
			}
			// If the network drops before this check, successful stays false and the caller is
			// told false.
			if (BralenixPhoneData.isNetworkAvailable(context))
			{
				if (httpConnection.getIsOfferAvailableForItem(itemID))
				{
					successful = true;
				}
				else
				{
					successful = false;
				}
			}
				// The returned string is unused. The answer reaches onPostExecute through the
				// successful field.
				return "Completed";
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (successful)
			{
				bralenixOfferAvailableForItemNotifier.hasOfferAvailable(true,itemID);
			}
			else
			{
				bralenixOfferAvailableForItemNotifier.hasOfferAvailable(false,itemID);
			}
		}
	}

	private class SetToken extends AsyncTask<String, Void, String>
	{
		Context context;
		
		@Override
		protected String doInBackground(String... params)
		{
			// Uses its own connection rather than the shared one. There is no onPostExecute, so
			// the token result is not reported.
			BralenixHttpConnection httpConnection = new BralenixHttpConnection(context);
			httpConnection.checkToken();
			return "Completed";
		}
	}
}
