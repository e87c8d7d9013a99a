/*
 * Static helpers for appending lines to files on external storage, reading a file back as one
 * string, printing comma-joined values, creating collections and filling arrays. log and systemLog
 * write only after setLogFile or systemLogFile has stored their target in shared static fields.
 * Until then, or after systemLogFile(null), they do nothing. Each write opens the file, appends or
 * replaces one line, and closes it again.
 */
package com.ixvedor.utils;

import android.os.Environment;

import com.ixvedor.ExtensionInstance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StaticSimple {

	private static File  logFile;
	private static File  sysLogFile;
	private static  char SPACING=',';
	
	public static void setLogFile(File file){
		logFile=file;
		if(logFile!=null && !logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				ExtensionInstance.context().debuMessage("setLogFile IOException");
			}
		}
	}
	
	public static void writeToFile(File file,String msg,boolean append){
		
		// The write is skipped when the message fails StringUtils.hasText, the file is null, or
		// external storage is not mounted.
		if(!StringUtils.hasText(msg)) return;
		if(file==null || !( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
			return ;
		}
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				ExtensionInstance.context().debuMessage("creatFile IOException0");
				return ;
			}
		}
		
		FileWriter fw;
		try {
			// With append true the line goes after any existing content; with false the file is
			// overwritten.
			fw = new FileWriter(file, append);
		} catch (IOException e) {
			ExtensionInstance.context().debuMessage("writeToFile IOException0");
			return;
		}
		
		BufferedWriter bw = new BufferedWriter(fw);

		try {
			bw.write(msg);
			// Each message ends with the platform line separator, so repeated appends give one
			// message per line.
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (IOException e) {
			ExtensionInstance.context().debuMessage("writeToFile IOException1");
		}

		try {
			// fw is closed again on its own, so it is also released when a write failed before
			// bw.close ran.
			fw.close();
		} catch (IOException e) {
			ExtensionInstance.context().debuMessage("writeToFile IOException2");
		}

	}
	
	public static String readFile( File file ) {

		FileReader fr;
		
		try {
			fr = new FileReader(file);
		} catch (IOException e) {
			ExtensionInstance.context().debuMessage("readFile IOException0");
			// An unopenable file yields null, while a read error further on yields the text read
			// so far.
			return null;
		}
		
		BufferedReader br = new BufferedReader(fr);
		String line;
		String msg="";
		
		try {
			while ( (line = br.readLine()) != null ) {
				// readLine strips line breaks, so lines are joined with nothing between them:
				// lines "a" and "b" give "ab".
				msg += line;
			}
			br.close();
		} catch (IOException e) {
			ExtensionInstance.context().debuMessage("readFile IOException1");
		}

		try {
			fr.close();
		} catch (IOException e) {
			ExtensionInstance.context().debuMessage("readFile IOException2");
		}
		return msg;
	}
	
	
	public static void log(String msg) {
		if(logFile!=null){
			writeToFile(logFile,msg,true);
		}
	}
	
	public static void systemLog(String msg) {
		if(sysLogFile!=null){
			writeToFile(sysLogFile,msg,true);
		}
	}
	
	public static void systemLogFile(String fileName) {
		if(fileName!=null){
			File appDirectory = Environment.getExternalStorageDirectory();
			// The file sits directly under the external storage root.
			sysLogFile=new File( appDirectory, fileName);
			if (!sysLogFile.exists()) {
				try {
					sysLogFile.createNewFile();
				} catch (IOException e) {
					ExtensionInstance.context().debuMessage("setLogFile IOException");
				}
			}
		}else{
			sysLogFile=null;
		}
	}
	
	public static void trace(Object ... args){
		int len=args.length;
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<len;i++){
			sb.append(args[i]);
			// The comma goes only between values: trace(1, "a", null) prints 1,a,null, and no
			// arguments print an empty line.
			if(i!=len-1)sb.append(SPACING);
		}
		System.out.println(sb.toString());
	}
	
	/**
	 * The "Safe" factories return concurrent or synchronized collections; the others return plain
	 * unsynchronized ones.
	 */
	public static <T,E>Map<T, E> newSafeMapInstance(){
		return new ConcurrentHashMap<T, E>();
	}
	
	public static <T>ConcurrentLinkedQueue<T> newSafeQueueInstance(){
		return new ConcurrentLinkedQueue<T>();
	}
	
	public static <T,E>Map<T, E> newMapInstance(){
		return new HashMap<T, E>();
	}
	
	public static <T>List<T> newListInstance(){
		return new ArrayList<T>();
	}
	
	public static <T>List<T> newSafeListInstance(){
		return Collections.synchronizedList(new ArrayList<T>());
	}
	
	public static <T>Set<T> newSetInstance(){
		return new HashSet<T>();
	}
	
	// big-endian byte order
	public static byte[] integerBytes(int key){
		
		// Example: 0x12345678 gives 0x12, 0x34, 0x56, 0x78. For negative keys the shift by 24
		// sign-extends, but the byte cast keeps only the low eight bits, so the top byte is still
		// right.
		byte first = (byte) ((0xff000000 & key) >> 24);  
        byte second = (byte) ((0x00ff0000 & key) >> 16);  
        byte third = (byte) ((0x0000ff00 & key) >> 8);  
        byte fourth = (byte)  (0x000000ff & key);  
        
		return new byte[]{first,second,third,fourth};
		
	}
	
	/**
	 * Every slot receives the same reference, so with a mutable object a change through one slot
	 * shows in all.
	 */
	public static <T> void fill(T[] arr,T data){
		
		int len=arr.length;
		for(int i=0;i<len;i++){
			arr[i]=data;
		}
		
	}
	
	public static void fill(int[] arr,int data){
		
		int len=arr.length;
		for(int i=0;i<len;i++){
			arr[i]=data;
		}
		
	}
	
}
