/*
 * Builds a borderless modal dialog with a "User summary" heading, a two-column table of user id
 * and status in a scroll pane, and an Ok button that disposes the dialog. The table starts with no
 * rows and is package-visible, so other code fills it.
 */
package com.code;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

public class UserSummaryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	Main_Frame main;
	private final JPanel contentPanel = new JPanel();
	JTable table;
	JButton btnNewButton;

	/**
	 * Create the dialog.
	 */
	public UserSummaryDialog(JFrame parent, boolean modal) {
		// Always modal: the modal argument is ignored.
		super(parent, true);
		// A parent that is not a Main_Frame throws ClassCastException here.
		main = (Main_Frame) parent;

		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 550, 400);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, SystemColor.textHighlight, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout means each child is placed by the absolute bounds given to it.
		contentPanel.setLayout(null);
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(45, 47, 451, 308);
			contentPanel.add(scrollPane);
			{
				table = new JTable();
				// A DefaultTableModel with zero rows; rows are added later through this model.
				table.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "User id", "Status"}));
				scrollPane.setViewportView(table);
			}
		}
		{
			JLabel lblNewLabel = new JLabel("User summary");
			lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
			lblNewLabel.setBounds(45, 11, 451, 25);
			contentPanel.add(lblNewLabel);
		}
		{
			btnNewButton = new JButton("Ok");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			btnNewButton.setBounds(229, 366, 89, 23);
			contentPanel.add(btnNewButton);
		}

	}
}
