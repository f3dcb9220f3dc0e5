/*
 * Callbacks that BralenixSDK.setDeveloperKey delivers: a saved unit result is reported first, and
 * then whether the connection worked.
 */
package co.bralenix.powzysdk_android;

/**
 * Implemented by the host app for setDeveloperKey: the connection outcome and the saved result
 * of the last unit.
 */
public interface BralenixConnectionNotifier
{
	void didSuccessfullyEndTask(String itemID);
	
	void didUnsuccessfullyEndTask(String itemID);
	
	void didConnectSuccessfully();
	
	void didConnectUnsuccessfully();
}
