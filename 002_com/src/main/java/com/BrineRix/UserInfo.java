/*
 * Holds a mailbox's name, user ID and mailbox type as plain fields.
 */
package com.BrineRix;

// Helper class
public class UserInfo {
	String name;
	public String userId;
	String mailboxType;
	
	public UserInfo(String name, String userId, String mailboxType) {
		this.name = name;
		this.userId = userId;
		this.mailboxType = mailboxType;
	}
}
