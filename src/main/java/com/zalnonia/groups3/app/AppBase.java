/*
 * Runs one fetch-and-parse cycle: getInfos asks the subclass for the URL and a fresh handler, lets
 * fetchInfos stream the XML into it, then returns whatever the handler collected.
 */
package com.zalnonia.groups3.app;

import android.util.Log;

import com.zalnonia.groups3.common.XMLHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public abstract class AppBase {
	public abstract HandlerBase getHandler();

	public abstract String getUrls(String[] args);

	/**
	 * On an unknown-host error the request is retried once with api.norveza.com replaced by a fixed
	 * address.
	 */
	public void fetchInfos(HandlerBase handler,String url) throws IOException {
		try {
			XMLHelper.doParse(handler, url);
		} catch (UnknownHostException e) {
			String ip="203.0.113.26";
			//dns解析错误，使用直接IP访问
			url=url.replace("api.norveza.com", ip);
			try {
				XMLHelper.doParse(handler, url);
			} catch (UnknownHostException e1) {
				// A second failure is only logged, so getInfos then returns the handler's data as
				// it stands.
				Log.w("handle", e1.getMessage() + " ");
			} 
		}
	}

	public List<Object[]> getInfos(String[] args) throws IOException {
		String urls = getUrls(args);
		HandlerBase handler = getHandler();
		fetchInfos(handler, urls);
		return handler.getParsedData();
	}

}
