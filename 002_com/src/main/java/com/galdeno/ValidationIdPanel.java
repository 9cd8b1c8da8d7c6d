/*
 * A modal, undecorated dialog that shows the user IDs entered so far in a two-column table, under
 * a banner stating the user ID limit of the current license. The constructor does all the work: it
 * places components with absolute bounds, picks the banner text from MainFrame.licenceType, loads
 * the IDs through CreateConnection.getEnteredMailIdList and fills the table with a serial number
 * for each ID. The OK button disposes the dialog, and the contact button opens a support page
 * through MainFrame.openBrowser.
 */
package com.galdeno;

import com.main.MainFrame;
import com.util.UtilityClass;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public class ValidationIdPanel extends JDialog{

	MainFrame main;
	JPanel panel = new JPanel();
	private JTable table;

	public ValidationIdPanel(JFrame parent) {
		super(parent, true);
        // The cast requires the parent to be a MainFrame; any other JFrame throws
        // ClassCastException here.
        this.main = (MainFrame) parent;
        setUndecorated(true);
        setResizable(false);
        setBounds(100, 100, 531, 363);
        // Runs after setBounds, so the centering uses the 531 by 363 size.
        setLocationRelativeTo(parent);
        getContentPane().setLayout(new BorderLayout());

        panel.setBorder(new LineBorder(Color.LIGHT_GRAY));
        panel.setBackground(Color.WHITE);

        panel.setBounds(0, 0, 531, 290);
        getContentPane().add(panel);
        // Added without a constraint, the panel takes BorderLayout's center and fills the dialog,
        // so its own setBounds has no effect; its null layout means every child needs explicit
        // bounds.
        panel.setLayout(null);
        
        
        JButton btnNewButton = new JButton("OK");
        // A y of 330 puts the button below the scroll pane, which ends at 75 + 244 = 319, and
        // inside the 363-pixel height.
        btnNewButton.setBounds(220, 330, 95, 26);
        UtilityClass.applyStyledButtonProperties(btnNewButton);
        btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
        panel.add(btnNewButton);
        
        
        
        JPanel panel_1 = new JPanel();
        panel_1.setBounds(0, 0, 531, 75);
        panel_1.setBackground(new Color(255, 255, 255));
        panel.add(panel_1);
        panel_1.setLayout(null);
        
        JButton btnNewButton_1 = new JButton("Please Contact");
        btnNewButton_1.setBounds(384, 41, 140, 26);
        UtilityClass.applyStyledButtonProperties(btnNewButton_1);
        btnNewButton_1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		String url = "https://vm.providesupport.com/CHAT_ACCOUNT_ID";
				MainFrame.openBrowser(url);
        	}
        });
        panel_1.add(btnNewButton_1);
        
        // This default text matches licenceType 1, so any value outside 1 to 4 keeps it.
        JLabel lblNewLabel_1 = new JLabel("<html>Single License - Supports Only 10 User IDs. Upgrade the License if you have More than 10 User IDs.</html>");
        lblNewLabel_1.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 17));
        lblNewLabel_1.setBounds(0, 0, 531, 75);
        panel_1.add(lblNewLabel_1);
        
        if(MainFrame.licenceType == 1) {
        	lblNewLabel_1.setText("<html>Single License - Supports Only 10 User IDs. Upgrade the License if you have More than 10 User IDs.</html>");
        }else if(MainFrame.licenceType == 2) {
        	lblNewLabel_1.setText("<html>Administrator License - Supports Only 50 User IDs. Upgrade the License if you have More than 50 User IDs.</html>");
        }else if(MainFrame.licenceType == 3) {
        	lblNewLabel_1.setText("<html>Technician License - Supports Only 100 User IDs. Upgrade the License if you have More than 100 User IDs.</html>");
        }else if(MainFrame.licenceType == 4) {
        	lblNewLabel_1.setText("<html>Enterprise License - Supports Only 250 User IDs. Customize the Software if you have More than 250 User IDs.</html>");
        }
        
        
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new LineBorder(new Color(255, 153, 51), 4));
        // Starts at y 75, directly below the 75-pixel-high banner panel.
        scrollPane.setBounds(0, 75, 531, 244);
        panel.add(scrollPane);
        
        table = new JTable();
        table.setBackground(Color.WHITE);
        table.setForeground(new Color(0, 0, 0));
        table.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 12));
		table.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"<html><p style='font-family:sans-serif;color:blue;font-size:10px;'>SrNo.</p></html>",
				"<html><p style='font-family:sans-serif;color:blue;font-size:10px;'>List of the G Suite User IDs</p></html>",
			}
		) {
			// Only the ID column can be edited; nothing in this dialog reads such edits back.
			boolean[] columnEditables = new boolean[] {
				false, true
			};
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
        
        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		// If loading throws SQLException or IOException, the stack trace is printed and list stays
		// null, leaving the table empty.
		ArrayList<String> list = null;
		try {
			list = CreateConnection.getEnteredMailIdList();
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The model was created with no rows just above, so at construction this loop removes
		// nothing.
		while (tableModel.getRowCount() > 0) {
			tableModel.removeRow(0);
		}
		int j = 0;
		// list stays null when loading the IDs failed
		if (list != null) {
			for(String element:list) {
				// Serial numbers start at 1, so the third ID in the list is shown with 3.
				j = j+1;
				tableModel.addRow(new Object[] {j, element});
			}
		}
        
		table.setSelectionBackground(new Color(30, 144, 255));
		table.getColumnModel().getColumn(0).setMinWidth(15);
		table.getColumnModel().getColumn(0).setResizable(false);
		scrollPane.setViewportView(table);
		table.setBorder(new LineBorder(Color.BLUE));
		
		// The empty label fills the strip from y 318 to the bottom edge at 363.
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setBounds(0, 318, 531, 45);
		panel.add(lblNewLabel);
		
	}
}
