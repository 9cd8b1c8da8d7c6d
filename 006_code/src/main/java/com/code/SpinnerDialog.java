/*
 * Shows a borderless, fixed-size modal dialog with an animated spinner above a text label.
 * folder_name is static, so other code can set its text while the dialog is showing, and each new
 * dialog replaces it.
 */
package com.code;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class SpinnerDialog extends JDialog {
	static JLabel folder_name;

	private static final long serialVersionUID = 1L;
	Main_Frame main;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	public SpinnerDialog(JFrame parent, boolean modal) {
		// Always modal: the modal argument is ignored.
		super(parent, true);
		// A parent that is not a Main_Frame throws ClassCastException here.
		main = (Main_Frame) parent;

		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 290, 317);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, SystemColor.textHighlight, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JLabel lblNewLabel = new JLabel("");
			lblNewLabel.setBounds(75, 42, 140, 140);

			lblNewLabel.setIcon(new ImageIcon(SpinnerDialog.class.getResource("/Spinner.gif")));
			contentPanel.add(lblNewLabel);
		}
		{
			folder_name = new JLabel("");
			folder_name.setBounds(53, 232, 226, 14);
			contentPanel.add(folder_name);
		}

	}
}
