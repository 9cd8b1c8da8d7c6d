/*
 * Holds seventeen independent on/off options as private boolean fields, each with one getter and
 * one setter. Every flag starts false when a new instance is created. A setter simply overwrites
 * its field. Nothing checks the flags against each other or ties them to any other state. Any rule
 * about which options may be combined has to be enforced by the code that fills or reads this
 * object.
 */
package com.main;

public class FilterSetting {
/**
 * Each field defaults to false, so an option counts as off until its setter is called with true.
 */
private boolean rdbtnDateFilter;
private boolean chckbxSkipDuplicate;
private boolean chckbxSaveSeperateAttachments;
private boolean checkBoxSplitPst;
/**
 * This flag and rdbtnGb are separate fields: both may be true, or both false, at the same time,
 * because no setter clears the other.
 */
private boolean radioButtonMB;
private boolean rdbtnGb;
private boolean chckbxNamingconvention;
private boolean chckbxSkipMigratePreviously;
private boolean chckbxRemove_Attachment;
/**
 * The seven flags from here through chckbxstarred are independent. Setting one leaves all the
 * others unchanged.
 */
private boolean chckbxforums;
private boolean chckbxupdates;
private boolean chckbxpersonal;
private boolean chckbxpromotion;
private boolean chckbxsocial;
private boolean chckbxchat;
private boolean chckbxspam;
private boolean chckbxstarred;
/**
 * Getters only return the stored value. Reading never changes state, so they can be called in any
 * order and any number of times.
 */
public boolean isRdbtnDateFilter() {
	return rdbtnDateFilter;
}
public void setRdbtnDateFilter(boolean rdbtnDateFilter) {
	this.rdbtnDateFilter = rdbtnDateFilter;
}
public boolean isChckbxSkipDuplicate() {
	return chckbxSkipDuplicate;
}
public void setChckbxSkipDuplicate(boolean chckbxSkipDuplicate) {
	this.chckbxSkipDuplicate = chckbxSkipDuplicate;
}
public boolean isChckbxSaveSeperateAttachments() {
	return chckbxSaveSeperateAttachments;
}
public void setChckbxSaveSeperateAttachments(boolean chckbxSaveSeperateAttachments) {
	this.chckbxSaveSeperateAttachments = chckbxSaveSeperateAttachments;
}
public boolean isCheckBoxSplitPst() {
	return checkBoxSplitPst;
}
public void setCheckBoxSplitPst(boolean checkBoxSplitPst) {
	this.checkBoxSplitPst = checkBoxSplitPst;
}
public boolean isRadioButtonMB() {
	return radioButtonMB;
}
/**
 * Setting true here does not reset rdbtnGb. A caller that wants only one unit selected must also
 * call setRdbtnGb(false).
 */
public void setRadioButtonMB(boolean radioButtonMB) {
	this.radioButtonMB = radioButtonMB;
}
public boolean isRdbtnGb() {
	return rdbtnGb;
}
public void setRdbtnGb(boolean rdbtnGb) {
	this.rdbtnGb = rdbtnGb;
}
public boolean isChckbxNamingconvention() {
	return chckbxNamingconvention;
}
public void setChckbxNamingconvention(boolean chckbxNamingconvention) {
	this.chckbxNamingconvention = chckbxNamingconvention;
}
public boolean isChckbxSkipMigratePreviously() {
	return chckbxSkipMigratePreviously;
}
public void setChckbxSkipMigratePreviously(boolean chckbxSkipMigratePreviously) {
	this.chckbxSkipMigratePreviously = chckbxSkipMigratePreviously;
}
public boolean isChckbxRemove_Attachment() {
	return chckbxRemove_Attachment;
}
public void setChckbxRemove_Attachment(boolean chckbxRemove_Attachment) {
	this.chckbxRemove_Attachment = chckbxRemove_Attachment;
}
public boolean isChckbxforums() {
	return chckbxforums;
}
public void setChckbxforums(boolean chckbxforums) {
	this.chckbxforums = chckbxforums;
}
public boolean isChckbxupdates() {
	return chckbxupdates;
}
public void setChckbxupdates(boolean chckbxupdates) {
	this.chckbxupdates = chckbxupdates;
}
public boolean isChckbxpersonal() {
	return chckbxpersonal;
}
public void setChckbxpersonal(boolean chckbxpersonal) {
	this.chckbxpersonal = chckbxpersonal;
}
public boolean isChckbxpromotion() {
	return chckbxpromotion;
}
public void setChckbxpromotion(boolean chckbxpromotion) {
	this.chckbxpromotion = chckbxpromotion;
}
public boolean isChckbxsocial() {
	return chckbxsocial;
}
public void setChckbxsocial(boolean chckbxsocial) {
	this.chckbxsocial = chckbxsocial;
}
public boolean isChckbxchat() {
	return chckbxchat;
}
public void setChckbxchat(boolean chckbxchat) {
	this.chckbxchat = chckbxchat;
}
public boolean isChckbxspam() {
	return chckbxspam;
}
public void setChckbxspam(boolean chckbxspam) {
	this.chckbxspam = chckbxspam;
}
public boolean isChckbxstarred() {
	return chckbxstarred;
}
/**
 * Repeated calls with the same value have no effect beyond the first. The fields have no
 * synchronization, so sharing one instance across threads needs external locking.
 */
public void setChckbxstarred(boolean chckbxstarred) {
	this.chckbxstarred = chckbxstarred;
}

}
