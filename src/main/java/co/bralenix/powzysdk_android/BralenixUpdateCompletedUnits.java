/*
 * Uploads stored completed-unit records in the background as soon as the object is constructed.
 * The record is a JSON object whose "CompletedActions" array holds entries with UnitID, ItemID,
 * Success, StartDate and EndDate. Each pass sends only the first entry through completedUnit.
 * After a successful send, the stored list is rewritten without that entry. A failed send leaves
 * the list unchanged, and the next pass tries the same entry again.
 */
package co.bralenix.powzysdk_android;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BralenixUpdateCompletedUnits
{
	/**
	 * The constructor just starts the task. BralenixSDK.setDeveloperKey calls it only when the
	 * network is available.
	 */
	protected BralenixUpdateCompletedUnits(Context context)
	{
		UpdateCompletedUnitsTask updateCompletedUnitsTask = new UpdateCompletedUnitsTask();
		updateCompletedUnitsTask.context = context;
		updateCompletedUnitsTask.execute();
	}
	
	private class UpdateCompletedUnitsTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Created on the first pass that finds data, and reused by the later passes.
		 */
		BralenixHttpConnection httpConnection;
		Context context;
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
		   		if (BralenixPhoneData.isNetworkAvailable(context))
		   		{
		   			BralenixStorage storage = new BralenixStorage(context);
		   			// Makes up to three passes, each reading the stored list again, so each pass
		   			// sends the first action still pending.
		   			for (int i = 0; i < 3; i++)
		   			{
		   				String completedActions = storage.getCompletedActions();
		   				if (completedActions != null)
		   				{
		   					if (completedActions.length() != 0)
		   					{
			   					JSONObject CompletedActionsEntity = new JSONObject(completedActions);
			   					
			   					JSONArray CompletedActionsEntityArray = new JSONArray();
			   					
			   					// A missing or null array leaves an empty one. Nothing is sent on
			   					// this pass, but the loop goes on.
			   					if (!CompletedActionsEntity.isNull("CompletedActions"))
			   					{
			   						CompletedActionsEntityArray = CompletedActionsEntity.getJSONArray("CompletedActions");
		   						}

			   					if (httpConnection == null) httpConnection = new BralenixHttpConnection(context);
				   				
				   				// With one entry left it is sent, and the method returns after
				   				// that one attempt, whatever the outcome.
				   				if (CompletedActionsEntityArray.length() == 1)
				   				{
			   						JSONObject unitEntity = CompletedActionsEntityArray.getJSONObject(0);
			   						
			   						// An incomplete entry clears the store. The get calls below
			   						// then throw JSONException on the missing key, and that ends
			   						// the task.
			   						if (unitEntity.isNull("UnitID") || unitEntity.isNull("ItemID") || unitEntity.isNull("Success") || unitEntity.isNull("StartDate") || unitEntity.isNull("EndDate"))
			   						{
			   							storage.setCompletedActions("");
			   						}
				   					
			   						if (httpConnection.completedUnit(unitEntity.getInt("UnitID"), unitEntity.getString("ItemID"), unitEntity.getBoolean("Success"), unitEntity.getString("StartDate"), unitEntity.getString("EndDate")))
									{
										storage.setCompletedActions("");
									}
			   						
				   					return "Completed";
				   				}
			   					else if (CompletedActionsEntityArray.length() > 1)
			   					{
			   						// Several entries: on success, the stored list becomes every
			   						// entry after the first.
			   						JSONObject newCompletedActionsEntity = new JSONObject();
			   						JSONArray newCompletedActionsEntityArray = new JSONArray();
			   						
			   						JSONObject unitEntity = CompletedActionsEntityArray.getJSONObject(0);
			   						
			   						if (unitEntity.isNull("UnitID") || unitEntity.isNull("ItemID") || unitEntity.isNull("Success") || unitEntity.isNull("StartDate") || unitEntity.isNull("EndDate"))
			   						{
			   							storage.setCompletedActions("");
			   						}
			   						
			   						if (httpConnection.completedUnit(unitEntity.getInt("UnitID"), unitEntity.getString("ItemID"), unitEntity.getBoolean("Success"), unitEntity.getString("StartDate"), unitEntity.getString("EndDate")))
									{
			   							// The store is cleared before the copy. If copying throws,
			   							// the store stays empty.
			   							storage.setCompletedActions("");
			   							
										// E.g. entries A, B, C: pass one sends A and stores [B,
										// C]. Pass two sends B and stores [C]. Pass three sends C
										// through the single-entry branch and clears the store.
										for (int ii = 1; ii < CompletedActionsEntityArray.length(); ii++)
										{
											JSONObject UnitSubEntity = CompletedActionsEntityArray.getJSONObject(ii);
											
											JSONObject UnitSubEntityObject = new JSONObject();
											
											// Only these five fields are copied, so any other key
											// in an entry is dropped.
											UnitSubEntityObject.put("UnitID", UnitSubEntity.getInt("UnitID"));
											UnitSubEntityObject.put("ItemID", UnitSubEntity.getString("ItemID"));
											UnitSubEntityObject.put("Success", UnitSubEntity.getBoolean("Success"));
											UnitSubEntityObject.put("StartDate", UnitSubEntity.getString("StartDate"));
											UnitSubEntityObject.put("EndDate", UnitSubEntity.getString("EndDate"));
											
											newCompletedActionsEntityArray.put(UnitSubEntityObject);
										}
										newCompletedActionsEntity.put("CompletedActions", newCompletedActionsEntityArray);
										
										storage.setCompletedActions(newCompletedActionsEntity.toString());
									}
			   					}
		   					}
		   				}
		   			}
		   		}
			}
			catch (JSONException e)
			{
			}
			// The result is unused because the task has no onPostExecute.
			return "Completed";
		}
	}
}
