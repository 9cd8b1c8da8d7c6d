/*
 * Renews an OAuth access token at the Microsoft identity token endpoint using the Chilkat HTTP
 * classes. refreshinput and refreshoutput load a saved token JSON, input.json or output.json, from
 * a Tenate_To_Tenate_Office365 folder in the per-user application-data location, then pass it
 * through refreshConnection to oauthRefresh. oauthRefresh posts a refresh_token grant. On status
 * 200 it writes the response back over that file; on any other status it rereads the access token
 * already saved there. userName reads a claim from a token's payload.
 */
package com.code;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkFileAccess;
import com.chilkatsoft.CkHttp;
import com.chilkatsoft.CkHttpRequest;
import com.chilkatsoft.CkHttpResponse;
import com.chilkatsoft.CkJsonObject;

import java.io.File;
import java.util.Base64;

/**
 * access_token is shared static state. Every refresh overwrites it, and a refresh that gets no
 * response leaves it null.
 */
public class refresh_Token {
	static String access_token;

		public static String refreshinput()
	{
		CkJsonObject jsonToken = new CkJsonObject();
		File file = null;
		if (System.getProperty("os.name").toLowerCase().contains("windows")) { // for windows
			file = new File( System.getenv("APPDATA") + File.separator +  All_Data.messageboxtitle 
				 + File.separator +"Tenate_To_Tenate_Office365");
		}
		// for mac,linux,ubantu
		else {
		file = new File(System.getProperty("user.home") + File.separator +"Library"+ File.separator
					+"Application Support"+ File.separator + All_Data.messageboxtitle
					+ File.separator + "Tenate_To_Tenate_Office365");
		}
			// A load failure is only logged, and the refresh still goes ahead with whatever
			// jsonToken holds.
			boolean success = jsonToken.LoadFile(file.getAbsolutePath()+ File.separator + "input.json");
			if (!success) 
			{
			Main_Frame.logger.info("Failed to load office365.json");
		}
			
		access_token = refreshConnection(jsonToken, success, new File (file.getAbsolutePath()+ File.separator +"input.json"));
		return access_token;
	}
	
		public static String refreshoutput()
	{
		CkJsonObject jsonToken = new CkJsonObject();
		File file = null;
		if (System.getProperty("os.name").toLowerCase().contains("windows")) { // for windows
			file = new File( System.getenv("APPDATA") + File.separator +  All_Data.messageboxtitle 
				 + File.separator +"Tenate_To_Tenate_Office365");
		}
		// for mac,linux,ubantu
		else {
		file = new File(System.getProperty("user.home") + File.separator +"Library"+ File.separator
					+"Application Support"+ File.separator + All_Data.messageboxtitle
					+ File.separator + "Tenate_To_Tenate_Office365");
		}
			boolean success = jsonToken.LoadFile(file.getAbsolutePath()+ File.separator + "output.json");
			if (!success) 
			{
			Main_Frame.logger.info("Failed to load office365.json");
		}
			
		access_token = refreshConnection(jsonToken, success, new File (file.getAbsolutePath()+ File.separator +"output.json"));
		return access_token;
	}
	
	

	/**
	 * Returns the static access_token, so if oauthRefresh throws before it resets the field, a
	 * value from an earlier refresh comes back.
	 */
	public static String refreshConnection(CkJsonObject jsonToken, boolean success, File file) 
	{
	try 
	{
		oauthRefresh(jsonToken, file.getAbsoluteFile());
		} 
	catch (Exception ex) 
	{
	 ex.printStackTrace();
	}
	return access_token;
	}

	/**
	 * Splits a JWT on dots and base64url-decodes the second segment, its claims payload; for
	 * "a.b.c" it decodes "b" and returns its unique_name. A token with fewer than two segments
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String userName(String token) 
	{
		CkJsonObject json = new CkJsonObject();
		
		Base64.Decoder decoder = Base64.getUrlDecoder();
		String[] parts = token.split("\\.");
		String payloadJson = new String(decoder.decode(parts[1]));

		json.Load(payloadJson);
		String unique_name = json.stringOf("unique_name");
		return unique_name;

	}

	/**
	 * The refresh values go in the form body and are also added as request and HTTP headers.
	 */
	public static String oauthRefresh(CkJsonObject jsonToken,File file) 
	{
		CkHttpRequest req = new CkHttpRequest();
		req.AddParam("client_id", "YOUR_CLIENT_ID");
		req.AddParam("redirect_uri", "http://localhost:3017/");
		req.AddParam("client_secret", "YOUR_CLIENT_SECRET");
		req.AddParam("refresh_token", jsonToken.stringOf("refresh_token"));
		req.AddParam("grant_type", "refresh_token");

		req.AddHeader("client_id", "YOUR_CLIENT_ID");
		req.AddHeader("redirect_uri", "http://localhost:3017/");
		req.AddHeader("client_secret", "YOUR_CLIENT_SECRET");
		req.AddHeader("refresh_token", jsonToken.stringOf("refresh_token"));
		req.AddHeader("grant_type", "refresh_token");

		CkHttp http = new CkHttp();
		
		http.SetRequestHeader("client_id", "YOUR_CLIENT_ID");
		http.SetRequestHeader("redirect_uri",  "http://localhost:3017/");
		http.SetRequestHeader("client_secret",  "YOUR_CLIENT_SECRET");
		http.SetRequestHeader("refresh_token",jsonToken.stringOf("refresh_token"));
	    http.SetRequestHeader("grant_type","refresh_token");
		
	    // If no response comes back, resp is null and access_token is cleared.
	    // Setting office365.token.url points the refresh at another token endpoint.
	    CkHttpResponse resp = http.PostUrlEncoded(System.getProperty("office365.token.url",
	    		"https://login.microsoftonline.com/common/oauth2/v2.0/token"), req);
		// A failed post is only logged; resp is checked for null below.
		if (http.get_LastMethodSuccess() == false) 
		{
			Main_Frame.logger.info(http.lastErrorText());
		}
		access_token = null;
		
		
		if (resp != null) 
		{
			
			// The response body replaces the loaded token JSON, so from here jsonToken holds the
			// token response or the error body.
			jsonToken.Load(resp.bodyStr());

			jsonToken.put_EmitCompact(false);
			
			// Adds expires_on as Unix seconds for now plus expires_in when the response lacks it,
			// for example expires_in 3600 gives a time one hour ahead.
			if (jsonToken.HasMember("expires_on") == false) 
			{
				CkDateTime dtExpire = new CkDateTime();
				dtExpire.SetFromCurrentSystemTime();
				dtExpire.AddSeconds(jsonToken.IntOf("expires_in"));
				
				jsonToken.AppendString("expires_on", dtExpire.getAsUnixTimeStr(false));
			}
			
			
			// On a non-200 status the response is discarded, the file is left as it was, and the
			// access token saved earlier in it is returned.
			if (resp.get_StatusCode() != 200) 
			{ //false
				
				jsonToken = new CkJsonObject();
				boolean success = jsonToken.LoadFile(file.getAbsolutePath());
				if (!success) {
					Main_Frame.logger.info("Failed to load office365.json");
				}
				
				access_token = jsonToken.stringOf("access_token");
			} 
			else 
			{	//true
				Main_Frame.logger.info("status code : " + resp.get_StatusCode());

				
				CkFileAccess fac = new CkFileAccess();
				// Overwrites the token file with the full response, pretty-printed because
				// EmitCompact is off, including any refresh_token the response carries for the
				// next call.
				fac.WriteEntireTextFile(file.getAbsolutePath(),jsonToken.emit(), "utf-8", false);

				access_token = jsonToken.stringOf("access_token");
			}
		}
		return access_token;
	}
	
	
}
