/*
 * Builds a modal, borderless dialog over the MainFrame that shows a three-column table of source
 * and destination user IDs. The table starts with no rows and is held in a public static field, so
 * code outside the dialog can reach it. Each new dialog replaces that field. The Back button only
 * hides the dialog, while ok disposes of it.
 */
package com.galdeno;

import com.main.MainFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public class GsuiteOutputUserMaping extends JDialog {
	MainFrame main;
	/**
	 * Static, so only one table is reachable at a time: constructing a second dialog points this
	 * field at the new, empty table.
	 */
	public static JTable mappingTable;
	public GsuiteOutputUserMaping(MainFrame gsuiteOutputLogin) {
		super(gsuiteOutputLogin,true);
		main=gsuiteOutputLogin;
		setLocationRelativeTo(gsuiteOutputLogin);
		setUndecorated(true);
		setResizable(false);
		// This runs after setLocationRelativeTo, so the dialog ends up at screen position 100,100
		// rather than centred on the owner.
		setBounds(100, 100, 724, 390);
		// With a null layout nothing is sized automatically, so every child below needs its own
		// setBounds call or it stays at zero size.
		getContentPane().setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(Color.BLUE, 3));
		panel.setBackground(Color.WHITE);
		panel.setBounds(0, 0, 724, 390);
		getContentPane().add(panel);
		panel.setLayout(null);
		
		JButton btnNewButton = new JButton("Back");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Hiding keeps the dialog and its table rows in memory, so the same instance can
				// be shown again.
				setVisible(false);
			}
		});
		
		JButton btnNewButton_1 = new JButton("ok");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Disposing releases the window's native resources. A later setVisible(true)
					// on this instance would rebuild them.
					dispose();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		btnNewButton_1.setBounds(622, 346, 89, 23);
		panel.add(btnNewButton_1);
		btnNewButton.setBounds(10, 346, 89, 23);
		panel.add(btnNewButton);
		
		JLabel lblNewLabel = new JLabel("New label");
		lblNewLabel.setBounds(0, 0, 721, 89);
		panel.add(lblNewLabel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(new LineBorder(new Color(255, 140, 0), 4));
		scrollPane.setBounds(0, 90, 721, 239);
		panel.add(scrollPane);
		
		mappingTable = new JTable();
		mappingTable.setBackground(new Color(255, 204, 0));
		// The headers are HTML strings, which the default header renderer shows as bold blue text.
		// Rows must supply three values in the order serial number, source ID, destination ID.
		mappingTable.setModel(new DefaultTableModel(
				new Object[][] {
				},
				new String[] {
						"<html><b><p style='color:blue;'>SrNo</p></b></html>", "<html><b><p style='color:blue;'>Gsuite Users ID(Source)</p></b></html>", "<html><b><p style='color:blue;'>Gsuite Users ID(Destination)</p></b></html>"
				}
			));
		// The table sits inside the scroll pane's viewport, so its header row appears and long
		// lists scroll.
		scrollPane.setViewportView(mappingTable);
		JLabel lblNewLabel_1 = new JLabel("New label");
		lblNewLabel_1.setBounds(0, 331, 721, 57);
		panel.add(lblNewLabel_1);
	}
}
