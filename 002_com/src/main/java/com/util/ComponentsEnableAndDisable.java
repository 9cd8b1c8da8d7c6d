/*
 * Sets the enabled state and clears the selections of static Swing controls held on MainFrame.
 * Every method therefore acts on shared UI state and needs those fields to be built before it
 * runs. The enable and disable pairs flip the same twelve controls. The reset methods unselect
 * buttons and clear dates and choices without changing what is enabled, apart from the few
 * controls componentDataRefresh re-enables.
 */
package com.util;

import com.ixdavik.EmailClient;
import com.main.MainFrame;

public interface ComponentsEnableAndDisable {

	/**
	 * Enables the same twelve controls that componentsDisable turns off. A control added to one
	 * method needs adding to the other to keep the pair matched.
	 */
	public static void componentEnable() {

		MainFrame.rdbtnDateFilter.setEnabled(true);
		MainFrame.chckbxSkipDuplicate.setEnabled(true);
		MainFrame.radioButtonMB.setEnabled(true);
		MainFrame.spinner_MB.setEnabled(true);
		MainFrame.fileFormat.setEnabled(true);
		MainFrame.emailClient.setEnabled(true);
		MainFrame.spinner_GB.setEnabled(true);
		MainFrame.rdbtnGb.setEnabled(true);
		MainFrame.chckbxRemove_Attachment.setEnabled(true);
		MainFrame.chckbxNamingconvention.setEnabled(true);
		MainFrame.chckbxSaveSeperateAttachments.setEnabled(true);
		MainFrame.checkBoxSplitPst.setEnabled(true);
	}
	
	public static void componentsDisable() {
		
		MainFrame.rdbtnDateFilter.setEnabled(false);
		MainFrame.chckbxSkipDuplicate.setEnabled(false);
		MainFrame.radioButtonMB.setEnabled(false);
		MainFrame.spinner_MB.setEnabled(false);
		MainFrame.fileFormat.setEnabled(false);
		MainFrame.emailClient.setEnabled(false);
		MainFrame.spinner_GB.setEnabled(false);
		MainFrame.rdbtnGb.setEnabled(false);
		MainFrame.chckbxRemove_Attachment.setEnabled(false);
		MainFrame.chckbxNamingconvention.setEnabled(false);
		MainFrame.chckbxSaveSeperateAttachments.setEnabled(false);
		MainFrame.checkBoxSplitPst.setEnabled(false);		
	}

	/**
	 * Disables the same twelve controls as componentsDisable.
	 */
	public static void gsuiteOfficeComponentDisable() {

		MainFrame.rdbtnDateFilter.setEnabled(false);
		MainFrame.chckbxSkipDuplicate.setEnabled(false);
		MainFrame.radioButtonMB.setEnabled(false);
		MainFrame.spinner_MB.setEnabled(false);
		MainFrame.fileFormat.setEnabled(false);
		MainFrame.emailClient.setEnabled(false);
		MainFrame.spinner_GB.setEnabled(false);
		MainFrame.rdbtnGb.setEnabled(false);
		MainFrame.chckbxRemove_Attachment.setEnabled(false);
		MainFrame.chckbxNamingconvention.setEnabled(false);
		MainFrame.chckbxSaveSeperateAttachments.setEnabled(false);
		MainFrame.checkBoxSplitPst.setEnabled(false);
		
		// The selected item is read only when fileFormatSelectedAsDestination is true, because &&
		// stops at a false first operand. In that case the combo box must have a selection, since
		// equals is called on the selected item.
		if (MainFrame.fileFormatSelectedAsDestination && 
				MainFrame.emailClient.getSelectedItem().equals(EmailClient.G_Suite.getValue())) {
		}
	}
	
	/**
	 * Enables the same twelve controls as componentEnable.
	 */
	public static void gsuiteOfficeComponentEnable() {

		MainFrame.rdbtnDateFilter.setEnabled(true);
		MainFrame.chckbxSkipDuplicate.setEnabled(true);
		MainFrame.radioButtonMB.setEnabled(true);
		MainFrame.spinner_MB.setEnabled(true);
		MainFrame.fileFormat.setEnabled(true);
		MainFrame.emailClient.setEnabled(true);
		MainFrame.spinner_GB.setEnabled(true);
		MainFrame.rdbtnGb.setEnabled(true);
		MainFrame.chckbxRemove_Attachment.setEnabled(true);
		MainFrame.chckbxNamingconvention.setEnabled(true);
		MainFrame.chckbxSaveSeperateAttachments.setEnabled(true);
		MainFrame.checkBoxSplitPst.setEnabled(true);
	}
	
	public static void HeaderVisibleDisable() {
	}

	public static void HeaderVisibleEnable() {
	} 

	/**
	 * Clears all option checkboxes, the date fields and the naming choice. setSelectedIndex(0)
	 * needs comboBoxNamingConvention to hold at least one item; Swing rejects an out-of-range
	 * index.
	 */
	public static void componentDataRefresh() {

		MainFrame.rdbtnDateFilter.setSelected(false);
		MainFrame.chckbxSkipDuplicate.setSelected(false);
		MainFrame.chckbxSkip_body.setSelected(false);
		MainFrame.chckbxSkip_subject.setSelected(false);
		MainFrame.chckbxSkip_from.setSelected(false);
		MainFrame.chckbxRemove_Attachment.setSelected(false);
		MainFrame.chckbxNamingconvention.setSelected(false);
		MainFrame.comboBoxNamingConvention.setSelectedIndex(0);
		MainFrame.chckbxSaveSeperateAttachments.setSelected(false);
		MainFrame.editorStartDate.setText("");
		MainFrame.editorEndDate.setText("");
		MainFrame.checkBoxSplitPst.setSelected(false);

		// This second pass only unselects radioButtonMB and rdbtnGb, and re-enables just the
		// spinners and both combo boxes. Any radio button or checkbox disabled earlier stays
		// disabled after a refresh.
		MainFrame.rdbtnDateFilter.setSelected(false);
		MainFrame.chckbxSkipDuplicate.setSelected(false);
		MainFrame.radioButtonMB.setSelected(false);
		MainFrame.spinner_MB.setEnabled(true);
		MainFrame.fileFormat.setEnabled(true);
		MainFrame.emailClient.setEnabled(true);
		MainFrame.spinner_GB.setEnabled(true);
		MainFrame.rdbtnGb.setSelected(false);
		MainFrame.chckbxRemove_Attachment.setSelected(false);
		MainFrame.chckbxNamingconvention.setSelected(false);
		MainFrame.chckbxSaveSeperateAttachments.setSelected(false);
		MainFrame.checkBoxSplitPst.setSelected(false);
	}
	
	public static void officeComponentVisible_False() {
	}
	
	public static void officeComponentVisible_True() {
	}
	
	/**
	 * Unselects only the filter and option controls. Unlike componentDataRefresh, it leaves the
	 * skip body, subject and from boxes, the dates, the naming combo and every enabled state as
	 * they are.
	 */
	public static void filtersComponentReset() { 
		
		MainFrame.radioButtonMB.setSelected(false);
		MainFrame.rdbtnGb.setSelected(false);
		MainFrame.rdbtnDateFilter.setSelected(false);
		MainFrame.checkBoxSplitPst.setSelected(false);
		MainFrame.chckbxSaveSeperateAttachments.setSelected(false);
		MainFrame.chckbxNamingconvention.setSelected(false);
		MainFrame.chckbxRemove_Attachment.setSelected(false);
		MainFrame.chckbxSkipDuplicate.setSelected(false);
	}
	
	/**
	 * Unselects all ten service checkboxes. Their enabled state is left unchanged.
	 */
	public static void resetServices() {
		MainFrame.chckbx_Drive.setSelected(false);
		MainFrame.chckbx_Contact.setSelected(false);
		MainFrame.chckbx_Gmail.setSelected(false);
		MainFrame.chckbx_Calendar.setSelected(false);
		MainFrame.chckbx_Jamboard.setSelected(false);
		MainFrame.chckbx_Slides.setSelected(false);
		MainFrame.chckbx_Docs.setSelected(false);
		MainFrame.chckbx_Sheets.setSelected(false);
		MainFrame.chckbx_GoogleKeep.setSelected(false);
		MainFrame.chckbx_GoogleForms.setSelected(false);	
	}	
}
