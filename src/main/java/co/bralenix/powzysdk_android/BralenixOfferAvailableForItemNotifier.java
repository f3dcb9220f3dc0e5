/*
 * A single callback that carries the yes-or-no offer answer together with the item it concerns.
 */
package co.bralenix.powzysdk_android;

/**
 * Implemented by the host app for hasOfferAvailableForItem.
 */
public interface BralenixOfferAvailableForItemNotifier
{
	void hasOfferAvailable(boolean available, String itemID);
}
