/*
 * Downloads the current unit's HTML5 bundle, unzips it into a private app directory and passes the
 * path of its index.html to the activity that created this object. processHtmlUnit starts
 * DownloadZipFile. Its onPostExecute either starts UnZipTask or ends the unit through unitFailed.
 * UnZipTask's onPostExecute then fills unitData.unit.startFilePath and calls the owning activity.
 * The two tasks share the fileName field: the download sets it and the unzip step reads it, so the
 * unzip must never run first.
 */
package co.bralenix.powzysdk_android;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BralenixProcessHtmlUnit
{
	private BralenixControlActivity		bralenixControlActivity;
	private BralenixUnitActivity			bralenixUnitActivity;
	private Context						context;
	private BralenixUnitData				unitData;
	private String 						fileName;
	/**
	 * The same name goes to context.getDir and to downloadFile, so the downloader and the unzip
	 * step look in the same place.
	 */
	private String 						destinationLocation = "html5files";
	
	/**
	 * Uses the SDK-wide static unitData, so this object sees whatever BralenixSDK holds at that
	 * moment.
	 */
	protected BralenixProcessHtmlUnit(BralenixControlActivity bralenixControlActivity)
	{
		this.bralenixControlActivity = bralenixControlActivity;
		this.unitData = BralenixSDK.unitData;
		this.context = bralenixControlActivity.context;
	}
	
	/**
	 * For BralenixUnitActivity, which holds its own unit and shows index.html once unzipped.
	 */
	protected BralenixProcessHtmlUnit(BralenixUnitActivity bralenixUnitActivity)
	{
		this.bralenixUnitActivity = bralenixUnitActivity;
		// A fresh BralenixUnitData holds only this activity's unit and item ID, so the static
		// BralenixSDK.unitData is not touched.
		this.unitData = new BralenixUnitData();
		this.unitData.unit = bralenixUnitActivity.unit;
		this.unitData.itemID = bralenixUnitActivity.itemID;
		this.context = bralenixUnitActivity.context;
	}
	
	/**
	 * Depth-first: children are deleted before their directory, because File.delete cannot remove
	 * a directory that still has entries.
	 */
	void DeleteRecursive(File fileOrDirectory)
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * A bundle that could not be downloaded or unzipped ends the unit as a page error does: -2 is
	 * recorded and the screen closes.
	 */
	private void unitFailed()
	{
		// The -2 record is what BralenixSDK.onResume later reads. Without network it reports
		// noInternetNetworkAvailable, then it clears the record.
		new BralenixStorage(context).setUnit("{\"ID\":\"" + unitData.itemID + "\", \"type\":-2 }");
		if (bralenixUnitActivity != null)
			bralenixUnitActivity.finish();
		else
			bralenixControlActivity.finish();
	}
	
	protected void processHtmlUnit()
	{
		// The download runs off the UI thread. The unzip is chained from its onPostExecute, not
		// started here.
		new DownloadZipFile().execute();
	}
	
	private class DownloadZipFile extends AsyncTask<String, String, String>
	{
        @Override
        protected String doInBackground(String... strings)
        {
        	String result=null;
            
            try 
            {
            	// Drops the last four characters of the bundle name, e.g. "quiz.zip" becomes
            	// "quiz". The unzip task uses that as its folder name.
            	fileName = unitData.unit.html5Unit.bundleName.substring(0, unitData.unit.html5Unit.bundleName.length()-4);
            	
            	BralenixHttpConnection httpConn = new BralenixHttpConnection(context);
            	File f = context.getDir(destinationLocation, Context.MODE_PRIVATE);
            	// Removes the destination directory and everything under it, so files from an
            	// earlier bundle are not mixed into the new one.
            	DeleteRecursive(f);
            	// result stays null unless downloadFile returns true. An exception anywhere above
            	// also leaves it null.
            	if (httpConn.downloadFile(unitData.unit.html5Unit.bundleName, destinationLocation))
            		result = "Completed";
            }
            catch (Exception e)
            {
            	
            }  
            return result;
		}
        
        @Override
        protected void onPostExecute(String result)
        {
    		// Unzipping starts only after a download. A failed one leaves result null and ends the
    		// unit.
    		if (result != null)
    			new UnZipTask().execute();
    		else
    			unitFailed();

        }
	}
	
	private class UnZipTask extends AsyncTask<String, Void, Boolean>
	{
		@SuppressWarnings("rawtypes")
		@Override
	    protected Boolean doInBackground(String... args)
		{
			File f = context.getDir(destinationLocation, Context.MODE_PRIVATE);
			File folder = new File(f, fileName);
			// The archive is read from <dir>/<fileName>/<bundleName>, e.g.
			// html5files/quiz/quiz.zip, and unpacked beside itself in that folder.
			File fileZip = new File(folder, unitData.unit.html5Unit.bundleName);
			
			InputStream is;
			ZipInputStream zis = null;
			try 
			{
				String filename;
				is = new FileInputStream(fileZip);
				zis = new ZipInputStream(new BufferedInputStream(is));          
				ZipEntry ze;
				// Entries are copied in 1024-byte chunks. count is the number of bytes each read
				// actually returned.
				byte[] buffer = new byte[1024];
				int count;

				while ((ze = zis.getNextEntry()) != null) 
				{
					filename = ze.getName();

					// Skip entries that would end up outside the target folder
					if (!new File(folder, filename).getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
					{
					   continue;
					}

					// Need to create directories if not exists, or it will generate an Exception...
					if (ze.isDirectory()) 
					{
					   File fmd = new File(folder, filename);
					   fmd.mkdirs();
					   continue;
					}

					File file = new File(folder, filename);
					// An archive may hold a file without an entry for its folder.
					file.getParentFile().mkdirs();
					// An existing file of the same name is overwritten.
					FileOutputStream fout = new FileOutputStream(file);

					try
					{
						while ((count = zis.read(buffer)) != -1) 
						{
						   fout.write(buffer, 0, count);             
						}
					}
					finally
					{
						fout.close();               
					}
					// Ends the current entry so getNextEntry moves on to the following one.
					zis.closeEntry();
				}

				zis.close();
			} 
			catch(IOException e)
			{
			    // Any failure returns false, which onPostExecute turns into unitFailed. Files
			    // already written stay on disk.
			    return false;
			}
			catch(Exception e)
			{
			    return false;
			}
			finally
			{
				try
				{
					if (zis != null)
						zis.close();
				}
				catch (IOException e)
				{
				}
			}

		    return true;
	    }

	    @Override
	    protected void onPostExecute(Boolean result)
	    {
			if (!result)
			{
				unitFailed();
				return;
			}
			File f = context.getDir(destinationLocation, Context.MODE_PRIVATE);
			File folder = new File(f, fileName);
			File html5File = new File(folder, "index.html");
			unitData.unit.startFilePath = "file://"+html5File;
			// The unit activity shows the page itself. The control activity is only told that
			// processing finished.
			if (bralenixUnitActivity != null)
				bralenixUnitActivity.designQuestionHtml5(unitData.unit.startFilePath);
			else
				bralenixControlActivity.unitProcessed();
		}
	}
}
