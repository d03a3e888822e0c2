/*
 * Reports a named event with two integers to the city's event API by building a GET URL and firing
 * it through HttpRequest, with no receiver for the reply.
 */
package com.synetro.gdzieonjest.communication;

import com.synetro.gdzieonjest.Buslive;

public class ServerEvent 
{
	public static void send(String name, int i1, int i2)
	{
		String host = Buslive.city.domainName();
		int port = Buslive.city.getApiPort();
		String event_page="/api/event.php";

        String link = Buslive.protocol() +host+":"+port+event_page+"?name="+ name+"&user="+Buslive.androidId+"&i1="+i1+"&i2="+i2;

		HttpRequest event_req = new HttpRequest(null,0);
		event_req.call(link);
	
	}
}
