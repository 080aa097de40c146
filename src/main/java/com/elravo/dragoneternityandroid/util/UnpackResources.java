/*
 * Copies bundled assets into the app's private files directory on a background thread while a
 * non-cancelable, indeterminate progress dialog is shown. The constructor reads "index.txt" from
 * the assets, one relative path per line, into a list. unpack then copies each listed path,
 * creating parent directories as needed. If the list is empty, including when the index could not
 * be opened, unpack instead walks the "static/data/sounds" asset tree recursively. A shared 32 KB
 * buffer exists only while unpack runs, so the copy methods work only inside it. Any copy failure
 * sets a flag that onPostExecute reports to the handler after dismissing the dialog.
 */
package com.elravo.dragoneternityandroid.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.elravo.dragoneternityandroid.DLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class UnpackResources extends AsyncTask<Void,Integer,Long> {
	public static final String MSG_UNPACKING_RESOURCES_FINISHED = "unpacking_resources_finished";
	public ProgressDialog m_ProgressDialog;
	protected AssetManager m_AssetManager;
	String m_basePath = null;
	/**
	 * Each line of the index becomes one entry in file order, untrimmed, and each entry is copied
	 * to the same relative path under the files directory.
	 */
	private final ArrayList<String> files= new ArrayList<String>();
	/**
	 * Shared by every copy and allocated only inside unpack; when it is null, the read throws and
	 * the copy is recorded as failed.
	 */
	static byte[] buffer;
	private Handler m_Handler;
	private Context m_Context;
	/**
	 * Set by either copy method and never cleared, so one failed file marks the whole run as
	 * failed.
	 */
	private boolean m_copyFailed = false;

	public UnpackResources(Context context, Handler handler) {
		m_Handler = handler;
		m_Context = context;
		m_ProgressDialog = null;
		m_AssetManager = context.getAssets();
		m_basePath = m_Context.getFilesDir().getPath();

		InputStream stream = null;
		Scanner scanner = null;

		try {
			stream = m_Context.getAssets().open("index.txt");

			scanner = new Scanner(new BufferedInputStream(stream));
			while (scanner.hasNextLine())
				files.add(scanner.nextLine());

			scanner.close();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (scanner != null)
				scanner.close();

			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes to the files directory plus "/" plus the asset path, replacing any existing file; any
	 * exception closes the open streams and sets m_copyFailed instead of propagating.
	 */
	private void  copyFile(String filename, boolean preparePath) {
		InputStream  in = null;
		OutputStream out = null;
		try {
			in = m_AssetManager.open(filename);
			String newFileName = m_Context.getFilesDir().getPath() + "/"+ filename;

			// The recursive walk creates directories itself and passes false; index entries may
			// name nested paths whose parents do not exist yet.
			if (preparePath) {
				File parent = new File(newFileName).getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
			}

			out = new FileOutputStream(newFileName);

			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		}
		catch(Exception e) {
			DLog.e(e.getMessage());
			e.printStackTrace();
			m_copyFailed = true;
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException closeError) {
			}
		}

	}

	private void copyFileOrDir(String path) {
		try {
			long startCopy = SystemClock.uptimeMillis();

			String assets[] = null;

			// A path containing a dot is taken to be a file and is not listed. For example,
			// "static/data/sounds/a.ogg" is copied directly, while "static/data/sounds" is listed.
			if (!path.contains(".")) {
				assets = m_AssetManager.list(path);
			}
			long copyTime = (SystemClock.uptimeMillis() - startCopy);
			DLog.d( "m_AssetManager.list for " + path + ", take " + copyTime + " ms");

			// AssetManager.list returns an empty array for a file, so an empty or skipped listing
			// means a single copy.
			if (assets == null || assets.length == 0) {
				// file
				copyFile(path, false);
			} else {
				// dir
				String fullPath = m_basePath + "/" + path;
				File dir = new File(fullPath);
				if (!dir.exists()) {
					boolean created = dir.mkdirs();
					DLog.d("Copy (" + created + ") = " + dir);
				}

				for (int i = 0; i < assets.length; ++i) {
					// Children are joined with "/", so the recursion builds full asset paths such
					// as "static/data/sounds/ui/b.ogg".
					copyFileOrDir(path + "/" + assets[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			m_copyFailed = true;
		}
	}

	@Override
	public void onPreExecute(){
		// Runs on the UI thread before doInBackground.
		m_ProgressDialog = new ProgressDialog(m_Context);
		m_ProgressDialog.setMessage("Please wait. Extracting resources...");
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
	}

	public void unpack(){
		DLog.d("unpack resources, count = " + files.size() );
		// 32 * 1024 = 32768 bytes per read.
		buffer =  new byte[32*1024];
		long startCopy = SystemClock.uptimeMillis();
		if (files.size() > 0) {
			for (String filePath : files) {
				copyFile(filePath, true);
			}
		}else {
			copyFileOrDir("static/data/sounds"); // copy all sounds
        }
		buffer = null;
		long copyTime = (SystemClock.uptimeMillis() - startCopy);
		DLog.d("unpack resources, total copy time is " + copyTime + " ms");
	}

	@Override
	public Long doInBackground(Void... urls){
		unpack();
		// onPostExecute therefore always receives null.
		return null;
	}

	@Override
	public void onPostExecute(Long result){
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		if ( m_Handler != null) {
			Message msg = m_Handler.obtainMessage();
			Bundle b = new Bundle();
			// Receivers check this boolean key in the message data: false when a file failed to
			// copy. Nothing is sent when no handler was given.
			b.putBoolean(MSG_UNPACKING_RESOURCES_FINISHED, !m_copyFailed);
			msg.setData(b);
			m_Handler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
