/*
 * Small string helpers: fallback values for empty strings, turning a brace-wrapped key:value list
 * into JSON text, and shortening names for display.
 */
package com.welvivik.driverapp.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class StringUtils {
	public static String ifEmpty(String src, String dest){
		if (!TextUtils.isEmpty(src)) {
			return src;
		}else {
			return dest;
		}
	}
	/**
	 * Unlike the two-argument form, a non-empty src yields dest2, not src itself; src only chooses
	 * between the two values.
	 */
	public static String ifEmpty(String src, String dest, String dest2){
		if (!TextUtils.isEmpty(src)) {
			return dest2;
		}else {
			return dest;
		}
	}
	
	public static String getJsonStr(String str){
		String Jstr="";
		if(!TextUtils.isEmpty(str)){
			// Drops the first and last characters, the braces; e.g. "{a:1,b:2}" becomes
			// {"a":"1","b":"2"}, with every value a string and key order set by the HashMap.
			str = str.substring(1, str.length()-1);
			Map Map=new HashMap();
			StringTokenizer entrys=new StringTokenizer(str,",");
			while(entrys.hasMoreTokens()){
				StringTokenizer entry=new StringTokenizer(entrys.nextToken(),":");
				// nextToken("") returns the rest of the entry starting at the colon, and
				// substring(1) drops that colon, so "b:x:y" maps b to "x:y"; an entry with no
				// colon maps to "".
				Map.put(entry.nextToken(), entry.hasMoreTokens()?entry.nextToken("").substring(1):"");
			}    
			Jstr = new JSONObject(Map).toString();
		}
		return Jstr;
	}

	public static String getNameString(String driverName,int maxLen){
		return getNameString(driverName, maxLen, "无");
	}
	public static String getNameString(String driverName,int maxLen,String defaultStr){
		if(!TextUtils.isEmpty(driverName)){
			if(driverName.length() > maxLen){
				// e.g. "abcdef" with maxLen 3 becomes "abc...".
				driverName = String.format("%s...", driverName.substring(0, maxLen));
			}
		}else{
			driverName = defaultStr;
		}
		return driverName;
	}
	
}
