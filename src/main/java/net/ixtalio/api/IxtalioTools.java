/*
 * Static helpers that move whole byte arrays between memory and files, either in the app's private
 * internal storage through the Context or under the external storage root, and that also list an
 * external folder and read the device ID. Each read drains its stream in 128-byte chunks into a
 * growable buffer and returns the full array, and each write replaces the file with the whole
 * array. The external-storage methods first check the mount state and return null or skip the
 * write when that state does not allow the operation. Streams are closed by try-with-resources,
 * and I/O exceptions reach the caller unchanged.
 */
package net.ixtalio.api;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IxtalioTools {
	
	/**
	 * Defaults the mode to Context.MODE_PRIVATE, so only this app can read the file and any
	 * existing content is replaced.
	 */
	public static final void saveByteArrayToFile(
		Context context, 
		String file, 
		byte[] data
	) throws FileNotFoundException, IOException, NullPointerException {
		saveByteArrayToFile(context, file, data, Context.MODE_PRIVATE);
	}
	
	/**
	 * Save a byte[] to internal storage.
	 * @param context
	 * @param file
	 * @param data
	 */
	public static final void saveByteArrayToFile(
		Context context, 
		String file, 
		byte[] data,
		int mode
	) 
		throws FileNotFoundException, IOException, NullPointerException{
		
		try {
			
			// Checked before the file is opened, so a null array leaves any existing file
			// untouched instead of truncating it.
			if(data==null) {
				throw new NullPointerException("data is null");
			}
			
			// Open a private file for writing; it is closed when the block ends, even on an error.
			try (FileOutputStream fos = 
				context.openFileOutput(file, mode)) {
			
				// Write the byte data to the file
				fos.write(data);
			}
			
		} catch(FileNotFoundException fex) {
			throw fex;
		} catch(IOException ioex) {
			throw ioex;
		} catch(NullPointerException npex) {
			throw npex;
		} 
	}

	/**
	 * Load a byte[] from internal storage.
	 * @param context
	 * @param file
	 */
	public static final byte[] loadByteArrayFromFile(
		Context context, 
		String file
	) throws FileNotFoundException, IOException {
		
		try {
			
			// Open up a private file for loading data; it is closed when the block ends, even on an
			// error.
			try (FileInputStream fis = context.openFileInput(file)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				int l;
				byte[] tbuf = new byte[128];
			
				// Read data from the file 128 bytes at a time.
				while ((l = fis.read(tbuf)) > -1) {
					baos.write(tbuf, 0, l);
				}
			
				// Example: a 300-byte file gives reads of 128, 128 and 44 bytes, then -1, so the
				// returned array holds exactly 300 bytes.
				return baos.toByteArray();
			}
			
		} catch(FileNotFoundException fex) {
			throw fex;
		} catch(IOException ioex) {
			throw ioex;
		} 
	}
	
	/**
	 * Load a byte[] from external storage.
	 * @param systemFilename
	 * @return
	 */
    public static byte[] loadByteArrayFromExternalFile(
    	String systemFilename
	) 
    	throws FileNotFoundException, IOException {
    		
    	// Stays null, and is returned as null, when external storage is neither mounted nor
    	// mounted read-only, so callers must check for it.
    	byte[] data = null;
    	
		try {
    	    String state = Environment.getExternalStorageState();
            
            // A read-only mount is accepted here because this method only reads.
            if (state.equals(Environment.MEDIA_MOUNTED) ||
                state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            	File root = Environment.getExternalStorageDirectory();
                File sdFile = new File (root, systemFilename);
            	try (FileInputStream fis = new FileInputStream(sdFile)) {
            		ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    	
            		int l;
            		byte[] tbuf = new byte[128];
            		while ((l = fis.read(tbuf)) > -1) {
            			baos.write(tbuf, 0, l);
            		}
            		data = baos.toByteArray();
            	}
            }
		} catch(FileNotFoundException fex) {
        	throw fex;
        } catch(IOException ioex) {
        	throw ioex;
        }
		return data;
    }

    public static void saveByteArrayToExternalFile(
    	String systemFilename,
    	byte[] data
    )	throws FileNotFoundException, IOException, NullPointerException {
    	
    	try {
		    String state = Environment.getExternalStorageState();
        
            // A read-only mount is not enough here. For any state other than mounted, the method
            // returns without writing and without an exception.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
            } else {
            	File root = Environment.getExternalStorageDirectory();
            	File sdFile = new File (root, systemFilename);
            	// Creates the file or truncates an existing one before the whole array is written.
            	// A missing parent folder surfaces as FileNotFoundException.
            	try (FileOutputStream fos = new FileOutputStream(sdFile)) {
           			fos.write(data);
           		}
            }
    	} catch(FileNotFoundException fex) {
        	throw fex;
        } catch(IOException ioex) {
        	throw ioex;
        } catch(NullPointerException npex) {
        	throw npex;
    	}
    }

    public static String[] getExternalStorageFileList(
    	String systemFolder
    ) {
    	// Null is returned when storage is not mounted. File.list also gives null when the path is
    	// not a directory or cannot be read.
    	String res[] = null;
    	String state = Environment.getExternalStorageState();
        
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
        } else if(state.equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File sdFile = new File(root, systemFolder);
            res = sdFile.list();
        }
    	return res;
    }

	public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
        	// Needs the phone-state permission. Without it, the SecurityException is caught and
        	// the value assigned just above is returned.
        	imei = tm.getDeviceId();
        } catch(SecurityException ex) { }
        return imei;
	}
}
