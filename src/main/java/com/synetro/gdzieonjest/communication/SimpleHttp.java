/*
 * Fetches one fixed URL with OkHttp on a background thread and gives the trimmed body, with the
 * request id from the constructor, to the receivers on the UI thread. Receivers get null when the
 * request cannot be built from the link and an empty string when the call throws IOException.
 */
package com.synetro.gdzieonjest.communication;

import android.os.AsyncTask;
import android.util.Log;

import com.synetro.gdzieonjest.Debug;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleHttp
{
	private String link;
	private int idRequest=0;
	/**
	 * Only the constructor adds to this list, so it holds exactly the one receiver passed in.
	 */
	private ArrayList<ServerResponseReceiver> loopbacks=new ArrayList<ServerResponseReceiver>();
	private OkHttpClient client = new OkHttpClient();
	public SimpleHttp(
			String link_,
			ServerResponseReceiver loopback_,
			int idRequest_
			 )
	{
		link=link_;
		loopbacks.add(loopback_);
		idRequest=idRequest_;

	}
	 
	private class Launch extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			for(ServerResponseReceiver lb:loopbacks)
				lb.ServerReponseReceived(result, idRequest);
		
		}

		@Override
		protected String doInBackground(String... params)
		{  
			// Set to an empty string once the request is built, so a later IOException returns ""
			// rather than null.
			String res=null;
			Request request;
			try
			{	request = new Request.Builder().url(link).build();
				res ="";
			}
			catch (Exception ex)
			{
				Log.e("SimpleHttp", "Error: "+ex.getMessage(), ex);
				return null;
			}

			try
			{
                Response response = client.newCall(request).execute();
                response.code();
                byte[] responseData = response.body().bytes();
                res = new String(responseData,"UTF-8");
	        	res=res.trim();
				Debug.log("request", "<- "+res);

			} catch (IOException e)
			{
				e.printStackTrace();
			}
			return res;
		}
	}	
	

	 public void call()
	 {
	     // The link is read from the field, so execute needs no arguments.
	     new Launch().execute();
	 }

	
}
