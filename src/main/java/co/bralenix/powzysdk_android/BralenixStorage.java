/*
 * Keeps the SDK's persistent values. Each string setter encrypts its value and commits it under a
 * "BralenixLibrary.*" key. The matching getter decrypts whatever is stored, with "" as the default
 * when the key is missing. Each instance opens the preferences and its own BralenixEncryption when
 * it is built. The brand image map uses a separate file. Read or write failures there are printed
 * and swallowed, and a failed read returns null.
 */
package co.bralenix.powzysdk_android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

/**
 * Strings are encrypted before going into the "BralenixLibrary" shared preferences. The brand image
 * map is Java-serialized to a private file.
 */
public class BralenixStorage
{
	private Context								context;
	/**
	 * Stored values are found under this preferences name, so renaming it loses them.
	 */
	private String								FILE_NAME = "BralenixLibrary";
	private String								FILE_NAME_ALL_UNITS = "BralenixLibraryAllUnits"; ////לא בשימוש
	private String								FILE_NAME_COSTOMER = "BralenixLibraryCostomer";////לא בשימוש
	/**
	 * A file in the app's private files directory, not a preferences file.
	 */
	private String								FILE_NAME_BRAND_IMAGE_MAP = "BralenixLibraryBrandImageMap";
	private SharedPreferences					preferences;
	private BralenixEncryption					encryption;
	
	public BralenixStorage(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		encryption = new BralenixEncryption();
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, String> getBrandImageMap()
	{
		FileInputStream fis = null;
		try
		{
			// If the map was never saved, FileNotFoundException is caught and null is returned, so
			// callers must handle null.
			fis = context.openFileInput(FILE_NAME_BRAND_IMAGE_MAP);
			ObjectInputStream is = new ObjectInputStream(fis);
			// The cast is unchecked, so the key and value types are not verified when the map is
			// read.
			Map<String, String> brandImageMap = (Map<String, String>) is.readObject();
			is.close();
			return brandImageMap;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
			}
		}
		return null;
	}
	
	public String getCompletedActions()
	{
		// When the key is missing, the "" default is passed through decrypt like any stored value.
		String value = preferences.getString("BralenixLibrary.CompletedActions", "");
		value = encryption.decrypt(value);
		return value;
	}
	
	public String getLicense()
	{
		String value = preferences.getString("BralenixLibrary.License", "");
		value  = encryption.decrypt(value);
		return value;
	}
	
	public String getToken()
	{
		String value = preferences.getString("BralenixLibrary.Token", "");
		value = encryption.decrypt(value);
		return value;
	}
	
	public String getUnit()
	{
		String value = preferences.getString("BralenixLibrary.Unit", "");
		value = encryption.decrypt(value);
		return value;
	}
	
	public String getUsername()
	{
		String value = preferences.getString("BralenixLibrary.Username", "");
		value = encryption.decrypt(value);
		return value;
	}
	
	public void setBrandImageMap(Map<String, String> brandImageMap)
	{
		FileOutputStream fos = null;
		try
		{
			// MODE_PRIVATE replaces any earlier content of the file.
			fos = context.openFileOutput(FILE_NAME_BRAND_IMAGE_MAP, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(brandImageMap);
			// Closing the object stream flushes the serialized map to the file.
			os.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public void setCompletedActions(String completedActions)
	{
		completedActions = encryption.encrypt(completedActions);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		preferences.edit().putString("BralenixLibrary.CompletedActions", completedActions).commit();
	}
	
	public void setLicense(String license)
	{
		license = encryption.encrypt(license);
		preferences.edit().putString("BralenixLibrary.License", license).commit();
	}
	
	public void setToken(String token)
	{
		token = encryption.encrypt(token);
		preferences.edit().putString("BralenixLibrary.Token", token).commit();
	}
	
	public void setUnit(String unit)
	{
		unit = encryption.encrypt(unit);
		// BralenixSDK clears the unit with setUnit(""). The empty string is encrypted and stored
		// like any other value.
		preferences.edit().putString("BralenixLibrary.Unit", unit).commit();
	}
	
	public void setUsername(String username)
	{
		username = encryption.encrypt(username);
		preferences.edit().putString("BralenixLibrary.Username", username).commit();
	}
}
