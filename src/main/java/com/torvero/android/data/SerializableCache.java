/*
 * Caches a QItem list per category and type. saveQCache turns the list into a Base64 string of
 * Java object serialization through qList2String and stores it, with a save time in seconds, in a
 * SharedPreferences file named from both keys. loadQCache decodes it through String2qList, but
 * only while that save is at most 48 hours old.
 */
package com.torvero.android.data;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SerializableCache {

	public static void saveQCache(String qCate, String qType, List<QItem> list) {
		String theCache = "zalradex_cache_q_" + qCate+ "_" + qType;
		SharedPreferences settings = JSession.getInstance().getSharedPreferences(theCache, 0);// 根据key读取数据
		SharedPreferences.Editor editor = settings.edit();
		long systemTime = System.currentTimeMillis() / 1000L;
		editor.putLong("save_time", systemTime);
		String listString = qList2String(list);
		// When serialization fails the string is null and only save_time is refreshed, so an
		// earlier save_list in the file stays.
		if (listString != null && listString.length() > 0) {
			editor.putString("save_list", listString);
		}
		editor.commit();
	}

	public static List<QItem> loadQCache(String qCate,String qType) {
		List<QItem> cache = new ArrayList<QItem>();
		String theCache = "zalradex_cache_q_" + qCate+ "_" + qType;
		SharedPreferences settings = JSession.getInstance()
				.getSharedPreferences(theCache, 0);
		long now = System.currentTimeMillis() / 1000L;
		long cacheTime = settings.getLong("save_time", 0);
		// With no save_time stored, cacheTime is 0 and the age runs to decades, so an empty list
		// comes back; a save 50 hours old gives 180000 / 3600 = 50, over 48, and is dropped too.
		float hours = (now - cacheTime) / 3600.0F;
		if (hours > 48.0F) {
			return cache;
		} else {
			String listString = settings.getString("save_list", null);
			if (listString != null) {
				// String2qList returns null on any read failure, so this method can return null
				// rather than an empty list.
				cache = String2qList(listString);
			}
		}
		return cache;
	}
	
	public static String qList2String(List<QItem> list){
		String listString =null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(baos);
		    oos.writeObject(list);
		    listString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		    oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return listString;
	}
	
	public static List<QItem> String2qList(String listString){
		List<QItem> cache=null;
		try {
			byte[] base64Bytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
		    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		    ObjectInputStream ois = new ObjectInputStream(bais);
		    cache = (List<QItem>) ois.readObject();
		    ois.close();
		} catch (StreamCorruptedException e) {

		} catch (IOException e) {

		} catch (ClassNotFoundException e) {

		}
		
		return cache;
	}
}
