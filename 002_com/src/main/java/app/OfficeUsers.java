/*
 * Shows a borderless, always-on-top dialog with a three-column table and an OK button, all placed
 * with absolute coordinates. The table starts empty and is exposed through a static field;
 * pressing OK copies the IDs held in CSVUtils.impersonatedIdList into LoginGsuiteUserTable's
 * table_2 and then closes the dialog.
 */
package app;

import com.tool.activation.DialogTests;
import com.util.CSVUtils;
import com.util.UtilityClass;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public class OfficeUsers extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so each new dialog replaces the reference, and code reading OfficeUsers.table gets
	 * the table of the most recently constructed dialog.
	 */
	public static JTable table;

	/**
	 * Create the dialog.
	 */
	public OfficeUsers(JFrame frame) {
		
		// Set the dialog as non-modal and make it appear as a tooltip
        setAutoRequestFocus(false); // Prevent it from stealing focus
        setUndecorated(true); // Remove window borders
        setAlwaysOnTop(true); // Ensure it stays on top
        setFocusableWindowState(true);
        setBackground(Color.WHITE);
        getContentPane().setLayout(new BorderLayout());
        JPanel contentPane = new JPanel();
        contentPane.setBackground(Color.WHITE);
        contentPane.setBorder(new LineBorder(new Color(192, 192, 192), 3)); // Add a border for visibility
        setContentPane(contentPane);

		setBounds(200, 200, 459, 320);
		new ImageIcon(DialogTests.class.getResource("/act.gif"));
		
		// With a null layout, components appear only where their setBounds calls put them; the
		// inner panel covers the same 459x320 area as the dialog.
		contentPane.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(Color.LIGHT_GRAY, 2));
		panel.setBackground(Color.WHITE);
		panel.setBounds(0, 0, 459, 320);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBackground(new Color(255, 255, 255));
		scrollPane.setBorder(new LineBorder(new Color(255, 140, 0), 3));
		scrollPane.setBounds(6, 54, 447, 226);
		panel.add(scrollPane);
		
		table = new JTable();
		table.setFont(new Font("Microsoft Sans Serif", Font.PLAIN, 12));
		table.setSelectionForeground(new Color(102, 102, 255));
		table.setBackground(Color.WHITE);
		// Headers are HTML so Swing draws them in small blue sans-serif text; the model holds no
		// rows until other code adds them.
		table.setModel(new DefaultTableModel(
            new Object[][] {},
            new String[] { "<html><p style='font-family:sans-serif;color:blue;font-size:10px;'>SrNo.</p></html>", "<html><p style='font-family:sans-serif;color:blue;font-size:10px;'>User Id's</p></html>", "<html><p style='font-family:sans-serif;color:blue;font-size:10px;'>Status</p></html>"})); 
		scrollPane.setViewportView(table);
		
	
		JButton btnNewButton = new JButton("OK");		
		btnNewButton.setBounds(187, 286, 76, 23);
		btnNewButton.setVisible(true);
		panel.add(btnNewButton);
		UtilityClass.applyStyledButtonProperties(btnNewButton);
		
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rows are appended to table_2's existing model without clearing it, one per ID,
				// numbered from zero: a list of [a, b] adds {0, a} and {1, b}.
				DefaultTableModel model = (DefaultTableModel) LoginGsuiteUserTable.table_2.getModel();

				for (int i = 0; i < CSVUtils.impersonatedIdList.size(); i++) {
					model.addRow(new Object[] {i, CSVUtils.impersonatedIdList.get(i)});
				}
				
				// Disposing right after the copy means the copy runs at most once for each dialog
				// instance.
				dispose();
			}
		});
		
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setBounds(1, 0, 458, 55);
		panel.add(lblNewLabel);
		lblNewLabel.setText("List of the Office 365 Users");
		lblNewLabel.setForeground(Color.BLACK);
		lblNewLabel.setFont(new Font("Times New Roman", Font.PLAIN, 24));
		 
	
	}
	
    // Intentionally does nothing
    public void setLocationRelativeTo(boolean flag) {
    }
}
