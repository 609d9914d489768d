/*
 * Posts status updates to the API's v1.1 HTTPS endpoints, either as a URL-encoded form with
 * postTweet or as a multipart form carrying a JPEG with postMultiPart. Each method gets an OAuth
 * Authorization header from OAuthHandler, writes the request body, and returns true only on an
 * HTTP 200 reply. Any other status code, or a caught exception, gives false. encode supplies the
 * percent-encoding used in the form body.
 */
package com.evnoza.staystrong.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class TwitterUtils {
	
	public static Boolean postMultiPart(final String fileUri, final String status){
		HttpURLConnection conn = null;
		// The same boundary string goes in the Content-Type header and in every delimiter, so it
		// must never appear inside the status text or the image bytes.
		String BOUNDRY = "==================================";
		String lineEnd = "\r\n";
		String twoDashes = "--";
		
		HashMap<String, String> textdata = new HashMap<String, String>();
		textdata.put("status", status);
		String twitterUpdateWithMediaUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";

		// No parameters are passed to the signer here because OAuth 1.0 does not sign multipart
		// body fields; the static access token and secret are read directly.
		String oauthHeader = OAuthHandler.generateOauthHeaderGivenTokens(twitterUpdateWithMediaUrl, OAuthHandler.POST_METHOD, null, OAuthHandler.accessToken, OAuthHandler.accessTokenSecret);
		
		try{
			String disposition = "Content-Disposition: form-data; name=\"media[]\"; filename=\"Ana.jpg\"";
			String dispositionstatus;
			String content;

	    StringBuffer postData = new StringBuffer(); 
	    // Each text field becomes one part: a delimiter, its headers, a blank line, the value,
	    // then CRLF.
	    for ( final String key : textdata.keySet() ) {
	    	dispositionstatus = "Content-Disposition: form-data; name=\"" + key +"\"";
	    	content = "content-type: text/plain;charset=utf-8";
	    	postData.append(twoDashes);
	    	postData.append(BOUNDRY);
	    	postData.append(lineEnd);
	    	postData.append(dispositionstatus); //Status
	    	postData.append(lineEnd);
	    	postData.append(content);
	    	postData.append(lineEnd);
	    	postData.append("Content-Transfer-Encoding: 8bit");
	    	postData.append(lineEnd);
	    	postData.append(lineEnd);
	    	postData.append(new String(textdata.get(key).getBytes("UTF-8"), "UTF-8"));
	    	postData.append(lineEnd);
	    }
    	// This delimiter opens the image part, but that part's headers are written straight to the
    	// stream at the disposition line below, after the buffered text parts.
    	content = "Content-Type: image/jpg";
    	postData.append(twoDashes);
    	postData.append(BOUNDRY);
    	postData.append(lineEnd);
			URL url = new URL(twitterUpdateWithMediaUrl);
			
		   conn = (HttpURLConnection) url.openConnection();
		   conn.setRequestProperty("Authorization", oauthHeader);
		   conn.setDoOutput(true);
		   conn.setDoInput(true);
		    conn.setUseCaches(false); // Don't use a cached Copy
		    conn.setRequestMethod("POST");
		    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" +BOUNDRY);
		    // The bytes go out in a fixed order: the text parts, the image headers, the JPEG data,
		    // and then the closing delimiter.
		    DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());
		    dataOS.write(postData.toString().getBytes("UTF-8"));
		    
		    dataOS.writeBytes(disposition + lineEnd + content + lineEnd + lineEnd);
		    Bitmap b = Utilities.loadBitmapWithSize(fileUri, 1000, 1000);
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		    byte[] byteArray = stream.toByteArray();
		    dataOS.write(byteArray);
		    // The closing delimiter ends with two extra dashes, which marks the end of the
		    // multipart body.
		    dataOS.writeBytes(lineEnd+twoDashes+BOUNDRY+twoDashes+lineEnd);
		    dataOS.flush();
		    dataOS.close();
		    conn.connect();
		  int serverResponseCode = conn.getResponseCode();
		  if(serverResponseCode == HttpURLConnection.HTTP_OK){
		  	return true;
		  }
		  conn.disconnect();
		  return false;
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
	    if (conn != null){
        conn.disconnect();
	    }
		}
		return false;
	}
	

	public static boolean postTweet(String status){
			String postData = "status=" + encode(status);
			String twitterUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
			HashMap<String, String> textData = new HashMap<String, String>();
			textData.put("status", status);
			// The status is passed as a signed parameter because URL-encoded form fields are part
			// of the OAuth signature base. The value must match the one sent in the body.
			String oauthHeader = OAuthHandler.generateOauthHeader(twitterUpdateUrl, OAuthHandler.POST_METHOD, textData);
			URL request;
			HttpsURLConnection conn = null;
			try {
				request = new URL(twitterUpdateUrl);
				conn = (HttpsURLConnection)request.openConnection();
				conn.addRequestProperty("Authorization", oauthHeader);
				conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				byte[] postDataBytes = postData.getBytes();
				// Fixed-length mode has to be set before getOutputStream and needs the exact byte
				// count. The encoded body is pure ASCII, so the default charset does not change
				// that count.
				conn.setFixedLengthStreamingMode(postDataBytes.length);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(postDataBytes);
				os.close();
				conn.connect();
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					return true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return false;
		
	}
	
	
	
	/**
	 * Uri.encode leaves the characters ' ( ) ! * unescaped, and this loop percent-encodes them as
	 * well. For example, "Hi (me)!" becomes "Hi%20(me)!" and then "Hi%20%28me%29%21".
	 */
	static String encode(String value) {
         String encoded = Uri.encode(value);
         char[] chars = encoded.toCharArray();
         StringBuilder b = new StringBuilder();
         for(int i = 0; i<chars.length; i++){
                 switch(chars[i]){
                 case '\'':
                         b.append("%27");
                         break;
                 case '(':
                         b.append("%28");
                         break;
                 case ')':
                         b.append("%29");
                         break;
                 case '!':
                         b.append("%21");
                         break;
                 case '*':
                         b.append("%2A");
                         break;
                 default:
                         b.append(chars[i]);
                         break;
                 }
         }
         return b.toString();
 }

	
	
}
