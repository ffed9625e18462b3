/*
 * Fetches XML from a URL or a stream and feeds it to a SAX handler, making up to three attempts.
 * doParse downloads the whole body with getBytes before parsing. If the first attempt fails to
 * parse an http URL, sendErrorLog posts the raw bytes on a separate thread to an address built by
 * getSendXMLErrorURL. doISParse buffers a stream once, so each retry parses the same bytes. Both
 * parsers resolve every external entity to empty input.
 */
package com.norveza.offerwallswitch;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHelper {
	
	public static AlertDialog.Builder chooseBuilder;

	@SuppressWarnings("static-access")
	public static void doParse(final Context context,DefaultHandler handler,String url,String config_version) throws UnknownHostException {

		String urlStr = url;
		
		// Each exception below is caught and the loop tries again. It returns early only after a
		// download and parse succeed, or when the body was empty. After three failures it returns
		// without throwing, and the handler keeps whatever it collected.
		for(int count = 0;count < 3;count++){
			URL infoUrl = null;
			byte[] temp = null;
			try{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(handler);
				// 不加载外部实体
				xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				infoUrl = new URL(urlStr);
				InputStream in = infoUrl.openConnection().getInputStream();
				// Buffered in full so the body can be both parsed and attached to an error log;
				// null means an empty body, which ends the loop with nothing parsed.
				temp = getBytes(in);
				in.close();
				if(temp!=null){
					xr.parse(new InputSource(new ByteArrayInputStream(temp)));
				}
				return;
			}catch(MalformedURLException e){
				e.printStackTrace();
			}catch(FactoryConfigurationError e){
				e.printStackTrace();
			}catch(ParserConfigurationException e){
				e.printStackTrace();
			}catch (SAXException e) { 	
				// Only a failure on the first attempt reports, so at most one log is sent per
				// doParse call.
				if(count==0&&urlStr.startsWith("http")){
					sendErrorLog(infoUrl, 0,temp,config_version);//提交log
					Log.e( "xml parse error", "sendErrorLog");
				}
			}catch(IOException e){
				Log.e( "error", "conection fail:"+e );
			}
		}
	}

	/**
	 * Does not close is; the caller keeps ownership of the stream.
	 */
	public static void doISParse(DefaultHandler handler, InputStream is) throws UnknownHostException {
		byte[] temp = null;
		// 创建一个新的字节数组输出流
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		try {

			// 每次读取的一个字节，如果为-1，代表全部读取完毕
			int b = 0;
			while ((b = is.read()) != -1) {
				// 把读到的字节写入输出流
				byteStream.write(b);
			}
			// 关闭流
			temp = byteStream.toByteArray();
			byteStream.close();
		}catch(IOException e){
			e.printStackTrace();
		}

		// The stream was consumed once above, so retries re-parse the same buffered bytes. If
		// reading failed, temp stays null and the first pass returns without parsing.
		for(int count = 0; count < 3; count++) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(handler);
				// 不加载外部实体
				xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				if(temp != null) {
					xr.parse(new InputSource(new ByteArrayInputStream(temp)));
				}
				return;
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void sendErrorLog(final URL url,int type,final byte[] bytes,final String config_version){
		new Thread(){
			public void run(){
				// Rebuilds the address as http plus host and path-with-query, dropping the
				// original scheme and any port.
				String param="http://"+url.getHost()+url.getFile();
				Log.e( "xml parse error url", param );
				//封装xml信息
				try{
					String [] params = new String[]{param,""};
					HttpPost request = new HttpPost( XMLHelper.getSendXMLErrorURL(params,config_version));
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// The raw bytes are decoded with the platform default charset and form-encoded
					// as UTF-8 under the field name xml.
					parameters.add(new BasicNameValuePair("xml",new String(bytes)));
					request.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));

					HttpResponse hr = new DefaultHttpClient().execute(request);
					// Only a 200 response is logged; other codes pass silently, and any exception
					// logs the failure message.
					if(hr.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						Log.e("readerapp", "sendErrorLog Success");
					}
				}catch(Exception e){
					Log.e("readerapp", "sendErrorLog fail");
				}
			}
		}.start();
	}
	
	/**
	 * Returns null for a null stream or one that yields zero bytes, never an empty array; the
	 * stream is not closed here.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
        byte[] bytes = null;
        if (is != null) {
            Collection<byte[]> chunks = new ArrayList<byte[]>();
            byte[] buf = new byte[1024];
            int totalLen = 0;
            int readLen = 0;
            while ((readLen = is.read(buf)) != -1) {
                // Each read is copied out because buf is overwritten by the next read.
                byte[] chunk = new byte[readLen];
                System.arraycopy(buf, 0, chunk, 0, readLen);
                chunks.add(chunk);
                totalLen += chunk.length;
            }
            
            // For example, reads of 1024, 1024 and 452 bytes give a totalLen of 2500, which sizes
            // the output buffer exactly.
            if(totalLen > 0){
            	ByteArrayOutputStream bos = null;
            	try{
            		bos = new ByteArrayOutputStream(totalLen);
            		for (byte[] chunk : chunks) {
            			bos.write(chunk);
            		}
            		bytes = bos.toByteArray();
            	}finally{
            		if(bos != null){
            			bos.close();
            		}
            	}
            } 
        }
        return bytes;
    }
	public static String getSendXMLErrorURL(String [] param,String config_version) {
			String url;
			
			// param[0] is URL-encoded with the platform default encoding, while param[1] is
			// appended unchanged, and config_version is appended as is after "&", so it is taken
			// as a ready-made query fragment.
			url="http://errorlog.example/android/bug.php?bugurl="+URLEncoder.encode(param[0])+param[1];
			url=url+"&"+config_version;
			return url;
	}

}
