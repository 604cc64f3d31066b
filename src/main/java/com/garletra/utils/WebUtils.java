/*
 * Fetches a web page off the main thread with Jsoup and returns the href of every link on it.
 */
package com.garletra.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebUtils {

	public static class GetWebUrlDirectoryList  extends AsyncTask<String, Void, List<String>> {
	
		public List<String> results;
		
		@Override
	    protected List<String> doInBackground(String... gotURL) {
	        
	        // Created again on each run and kept in the public results field; after a caught
	        // failure the list holds whatever links were added before the error.
	        results = new ArrayList<String>();
			
	        try {
	            Document doc = Jsoup.connect("http://"+gotURL[0]).get();
	            Elements links = doc.select("a");
	            for (Element e: links) {
	                System.out.println(e.attr("href"));
	                // attr gives the raw attribute text, so relative links stay relative and an
	                // anchor without href adds an empty string.
	                results.add(e.attr("href"));
	            }

	        } catch(SocketTimeoutException se) {
	        	ALog.w("WebUtils", "JSOUP -----------------------");
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (RuntimeException e) {
	        	e.printStackTrace();
	        }
			return results;
	    }
	
	}
}
