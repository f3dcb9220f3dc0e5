/*
 * Outcomes of one shown unit, reported through BralenixSDK.onResume; an offline showUnitForItem
 * calls noInternetNetworkAvailable at once.
 */
package co.bralenix.powzysdk_android;

/**
 * Implemented by the host app to learn how a unit opened by showUnitForItem ended.
 */
public interface BralenixTaskNotifier
{
	void didSuccessfullyEndTask(String itemID);
	
	void didUnsuccessfullyEndTask(String itemID);
	
	void noInternetNetworkAvailable();
}
