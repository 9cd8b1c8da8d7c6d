/*
 * Declares the token operations an authentication source provides: fetching access and refresh
 * tokens, reading named cache files, and reporting the signed-in user.
 */
package com.BrineRix;

public interface GetAccessToken {
	public String getAccessToken();
	
	public String getTokenRefreshFromTokenCache(String tokenCacheFileName);
	
	public String getPersonalAccessToken();
	
	public String getUserName();
	
	public String getPersonalRefreshAccessTokenForGraph();
	
	public String getRefreshToken();
	
	public String getRefreshAccessToken();
	
	public boolean getAccessTokenExpiryFromTokenCache(String tokenCacheFileName);
	
	public String getAccessTokenFromTokenCache(String tokenCacheFileName);
	
	public String getRefreshAccessTokenForGraph();
	
}
