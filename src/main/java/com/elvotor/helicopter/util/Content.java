/*
 * Reads the text file for the language stored in preferences from the app assets into a
 * key-to-text map, which getText and getTextsArray then serve; loadText must run first or lookups
 * return null.
 */
package com.elvotor.helicopter.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Content {
	
	private Context context;
	private HashMap<String, String> textsArray;
	
	public Content (Context context) {
		this.context = context;
		textsArray = new HashMap<String, String>();
	}
	
	public void loadText() {
		SharedPreferences prefs = context.getSharedPreferences(MyPrefs.PREFS, Context.MODE_PRIVATE);
		String langId = prefs.getString(MyPrefs.LANG_ID, "en");
		BufferedReader reader = null;
		try {
			// If no asset exists for the chosen language, IOException is thrown here, so nothing
			// is read and the map keeps its earlier entries.
			reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open("texts/strings_" + langId + ".properties"), "UTF-8"));
			// do reading, usually loop until end of file reading  
			String line = reader.readLine();
			while (line != null) {
			   //process line: key=text, lines without '=' are skipped
				int separator = line.indexOf('=');
				if (separator >= 0) {
					// Splitting at the first '=' lets texts contain '=': "a=b=c" gives key "a" and
					// text "b=c".
					String key = line.substring(0, separator);
					String text = line.substring(separator + 1);
					// A repeated key, or a second loadText call, overwrites earlier texts;
					// loadText never clears the map.
					textsArray.put(key, text);
				}
			   line = reader.readLine();
			}  
		} catch (IOException e) {
		    //log the exception
			e.printStackTrace();
		} finally {
		    if (reader != null) {
		         try {
		             reader.close();
		         } catch (IOException e) {
		             // a failed close is ignored
		         }
		    }
		}
	}
	
	public String getText(String key) {
		return textsArray.get(key);
	}
	
	public HashMap<String, String> getTextsArray() {
		return textsArray;
	}
	
}
