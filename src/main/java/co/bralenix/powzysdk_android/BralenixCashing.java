/*
 * Caches images downloaded from URLs as PNG files on external storage, keeping a URL-to-file-name
 * map in a private SharedPreferences file. getImage is the public entry: it resolves the URL to a
 * stored file name, decodes that file if it exists, and otherwise downloads the image, writes it
 * under a new random name and records the mapping. The internal-storage helpers do the same reads
 * and writes, but at paths from context.getDir. Every failure is swallowed and surfaces as a null
 * Bitmap.
 */
package co.bralenix.powzysdk_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class BralenixCashing {
	
	private Context context;

	/**
	 * Maps each image URL (the key) to the file name it was saved under; a URL never seen reads
	 * back as the empty string.
	 */
	private SharedPreferences preferences;

	private String FILE_NAME = "BralenixCashedFiles";
	private String DIRECTORY = "/bralenixLibrary/images";  
	
	public BralenixCashing(Context aContext) {
		super();
		
		context = aContext;
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null when the file is missing or unreadable; BitmapFactory also yields null for
	 * bytes it cannot decode.
	 */
	private Bitmap getImageFromExternalStorage(String fileName) {
		
		String root = Environment.getExternalStorageDirectory().toString();      
	    File imagesDir = new File(root + DIRECTORY);
	    File imageFile = new File(imagesDir, fileName);
	    
	    Bitmap bitmap = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(imageFile);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
		} 
		catch (FileNotFoundException e) {} 
		catch (IOException e) {}
		
		return bitmap;
	}
	
	private Bitmap getImageFromInternalStorage(String fileName) {
		File filePath = context.getDir(fileName, Context.MODE_PRIVATE);
		
		Bitmap bitmap = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(fileInputStream); 
			fileInputStream.close();	
		} 
		catch (FileNotFoundException e) {}
		catch (IOException e) { }
		
		return bitmap;
	}
	
	private String getValueForUrl(String url) {
		
		return preferences.getString(url, "");
	}
	
	/**
	 * Creates the images directory as a side effect, even though it only checks for the file.
	 */
	private boolean imageExistOnExternalStorage(String fileName) {
		
		String root = Environment.getExternalStorageDirectory().toString();      
	    File imagesDir = new File(root + DIRECTORY);
	    imagesDir.mkdirs();
	    File imageFile = new File(imagesDir, fileName);
	    
		return imageFile.exists();
	}
	
	private boolean imageExistOnInternalStorage(String fileName) {
		File filePath = context.getDir(fileName, Context.MODE_PRIVATE); 
		
		return filePath.exists();
	}
	
	/**
	 * Any existing file of that name is removed first, then the bitmap is written as PNG, which is
	 * lossless and ignores the quality value 90. Write errors are swallowed.
	 */
	private void saveImageToExternalStorage(Bitmap bitmap, String fileName) {
		
		String root = Environment.getExternalStorageDirectory().toString();      
	    File imagesDir = new File(root + DIRECTORY);
	    
	    imagesDir.mkdirs();
	    File imageFile = new File(imagesDir, fileName);
	    if (imageFile.exists()) {
	    	imageFile.delete();
	    }
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
			
			fileOutputStream.flush();
			fileOutputStream.close();
		}
		catch (Exception e) {

		}
	}
	
	private void saveImageToInternalStorage(Bitmap bitmap, String fileName) {

		File filePath = context.getDir(fileName, Context.MODE_PRIVATE); 
		if (filePath.exists()) {
			filePath.delete();
		}
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
			
			fileOutputStream.flush();
			fileOutputStream.close();
		} 
		catch (Exception e) {}
	}
	
	/**
	 * The stored name is tried first; a null bitmap (no mapping, no file, or undecodable file)
	 * falls through to a network download.
	 */
	public Bitmap getImage(String url) {
		
		Bitmap bitmap = null;
		
		try {
			String fileName = getValueForUrl(url);
			if ((fileName != "") && (imageExistOnExternalStorage(fileName) == true)) {
				bitmap = getImageFromExternalStorage(fileName);
			}
			
			if (bitmap == null) {
				
				URL imageUrl = new URL(url);
				URLConnection connection = imageUrl.openConnection();
				
				InputStream inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				
				// Each download gets a fresh UUID name, and the preference entry for the URL is
				// pointed at it.
				fileName = UUID.randomUUID().toString() + ".png";
				saveImageToExternalStorage(bitmap, fileName);
				// commit() writes the mapping synchronously, so the next getImage for this URL
				// finds it.
				preferences.edit().putString(url, fileName).commit();
			}
		} 
		catch (MalformedURLException e) {} 
		catch (IOException e) {}
		
		// On a bad URL or a read error this is null, or the bitmap decoded before the failure if
		// decoding already succeeded.
		return bitmap;
	}
	
}
