/*
 * Decodes the SDK's bundled PNG images on every call, with no caching, so each getter builds a new
 * Bitmap from its resource.
 */
package co.bralenix.powzysdk_android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The SDK's own images, shipped as resources of this package.
 */
public class BralenixData
{
	private Bitmap getImage(String name)
	{
		// The name has no leading slash, so it resolves relative to this class's package, next to
		// BralenixData in the class path.
		return BitmapFactory.decodeStream(BralenixData.class.getResourceAsStream(name));
	}
	
	public Bitmap getLoadingImage()
	{
		return getImage("loading.png");
	}
	
	public Bitmap getCongratulationImage()
	{
		return getImage("congratulation.png");
	}
	
	public Bitmap getSorryImage()
	{
		return getImage("sorry.png");
	}
	
	public Bitmap getCancleImage()
	{
		return getImage("cancle.png");
	}
}
