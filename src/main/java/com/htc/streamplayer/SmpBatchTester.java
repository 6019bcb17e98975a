/*
 * Runs a batch of stream URIs listed one per line in a text file and records one result line per
 * URI in a second file. loadBatchFile reads the list, resets the cursor and recreates the result
 * file. Each getNextUri call then advances a shared index, and writeResult appends the result for
 * the URI at that index. So getNextUri must return a URI before writeResult is called.
 */
package com.htc.streamplayer;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SmpBatchTester {
	/**
	 * Batch input, read line by line by loadBatchFile.
	 */
	private static String mBatchFilePath = "/sdcard/SmpBatch.txt";
	private static String mBatchResultFilePath = "/sdcard/SmpBatchResult.txt";
	private boolean mErrorOccured = false;
	List<String> mUriArraylist = null;
	/**
	 * -1 means no URI handed out yet; getNextUri pre-increments, so its first call yields entry 0.
	 */
	private int mCurrentUriIndex = -1;
	
	static public boolean isBatchFileExist(){
		File fd = new File(mBatchFilePath);
		if(fd.exists()){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns false when the batch file is missing, yields no lines, or reading fails; on success
	 * the result file exists and is empty.
	 */
	public boolean loadBatchFile(){		
		if(isBatchFileExist() == false){
			return false;
		}
		else{
			if(mUriArraylist != null){
				mUriArraylist.clear();
			}
			else{
				mUriArraylist = new ArrayList<String>();
			}
			// Reset here so a reload starts again from the first entry.
			mCurrentUriIndex = -1;
			File f = new File(mBatchFilePath);
			try{
				FileInputStream fis = new FileInputStream(f);
				DataInputStream dis = new DataInputStream(fis);
				while(dis.available()!=0){
					String uri = dis.readLine();
					// Trimmed lines are added even when blank, so an empty line becomes an empty
					// URI entry.
					uri = uri.trim();
					mUriArraylist.add(uri);				
				}
				fis.close();
				dis.close();				
				// The result file is deleted and recreated only when at least one URI was read,
				// because writeResult refuses to write unless this file exists.
				if(mUriArraylist.size() > 0){
					File tf = new File(mBatchResultFilePath);
					if(tf.exists())
						tf.delete();
					tf.createNewFile();
				}
				else{
					return false;
				}
			}catch(FileNotFoundException e){
			e.printStackTrace();
			return false;
			}catch(IOException e){
			e.printStackTrace();
			return false;
			}
		}
		return true;
	}
	
	public Uri getNextUri(){
		// With two entries the index goes -1→0, then 0→1; on the next call 1+1<2 fails and null is
		// returned.
		if(mCurrentUriIndex + 1 < mUriArraylist.size()){
			mCurrentUriIndex = mCurrentUriIndex + 1;
			return Uri.parse(mUriArraylist.get(mCurrentUriIndex));
		}
		else{
			return null;
		}
	}
	
	/**
	 * Appends "<current uri> <result>" as one line; it returns false only when the result file is
	 * absent.
	 */
	public boolean writeResult(String resultString){
		try{
			File f = new File(mBatchResultFilePath);
			if(f.exists() == false){
				return false;
			}
			else{
				FileWriter fileWriter = new FileWriter(f, true);
				PrintWriter out = new PrintWriter(fileWriter);				
				out.println(mUriArraylist.get(mCurrentUriIndex) + " " + resultString);
				out.close();
			}							
		}catch(IOException e){
	        e.printStackTrace();
		}
		return true;
	}
	
	public void setErrorOccured(boolean bFlag){
		mErrorOccured = bFlag;
	}
	
	public boolean isErrorOccured(){
		return mErrorOccured;
	}
}
