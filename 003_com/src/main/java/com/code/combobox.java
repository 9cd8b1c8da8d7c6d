/*
 * Shows a window with a combo box of export targets, each drawn with an icon. The constructor
 * picks the option names and icon paths from a user-type string. createImageMap_output pairs each
 * name with the icon at the same index, and ListRendererExport reads that shared map
 * (imageMapExportOption) each time a row is painted. The button swaps in a one-item model and
 * rebuilds the map, so the map has to be rebuilt whenever the model changes.
 */
package com.code;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class combobox extends JFrame  {

	private JPanel contentPane;
	/**
	 * Keyed by option text, so each entry must equal a string in the current combo model, or that
	 * row is drawn without an icon.
	 */
	Map<String,ImageIcon> imageMapExportOption; 
	JComboBox<String> comboBox;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					combobox frame = new combobox();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public combobox() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		String [] exportToOptions=SoftwareInfo.export;
		String [] exportToOptionsImages=SoftwareInfo.exportImg;
		
		//Dynamic ComboBox code here. User type taken as Personal Just for reference.
		String userType="Personal";
		// userType is fixed to "Personal", so only that case runs here, giving six options. Within
		// each case the name and image arrays are matched by position, so they must stay the same
		// length and order.
		switch(userType) {
	 	case "Technician": 
	 		exportToOptions=SoftwareInfo.export;
	 		exportToOptionsImages=SoftwareInfo.exportImg;
	 	  break;
	 	case "Enterprise":
		 		exportToOptions=SoftwareInfo.export;
		 		exportToOptionsImages=SoftwareInfo.exportImg;
		 		break;	
	 	case "Business": 
		 	exportToOptions=new String[]{ "PDF","EML","MBOX","PST","GMAIL","ZOHOMAIL","ZIMBRA","Office 365"};
      	    exportToOptionsImages=new String[]{"/pdf-cb.png","/eml-cb.png", "/mbox-cb.png", "/pst-cb.png","/gmail-cb.png","/zoho-b.png","/imap-cb.png","/office365-cb.png"};
	      	 break;
	    case "Site":
	    	 	exportToOptions=SoftwareInfo.export;
	    	 	exportToOptionsImages=SoftwareInfo.exportImg;
	    	break;
		case "Personal":	
			exportToOptions=new String[]{"EML","MBOX","PST","GMAIL","ZOHOMAIL","ZIMBRA"};
      	    exportToOptionsImages=new String[]{"/eml-cb.png", "/mbox-cb.png", "/pst-cb.png","/gmail-cb.png","/zoho-b.png","/imap-cb.png"};
			break;
		// The full SoftwareInfo lists set before the switch stay in use for any other user type.
		default:
			
			break;
	 }
		DefaultComboBoxModel<String> exportModel=new DefaultComboBoxModel<>();
		for(int i=0;i<exportToOptions.length;i++)
			exportModel.addElement(exportToOptions[i]);

		comboBox= new JComboBox<String>(exportModel);
		comboBox.setFocusable(false);
		// The map is filled before the renderer is set, so the first paint already finds every
		// icon.
		imageMapExportOption = createImageMap_output(exportModel,exportToOptions,exportToOptionsImages);
		comboBox.setRenderer(new ListRendererExport());


		comboBox.setBounds(143, 35, 197, 22);
		contentPane.add(comboBox);
		
		JButton btnNewButton = new JButton("New button");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				comboBox.removeAll();
				String []exportToOptions=new String[]{"ZIMBRA"};
      	    	String[] exportToOptionsImages=new String[]{"/imap-cb.png"};
		 		DefaultComboBoxModel<String> exportModel=new DefaultComboBoxModel<>();
				
				for(int i=0;i<exportToOptions.length;i++)
					exportModel.addElement(exportToOptions[i]);
				// Replacing the model swaps every item at once. The map is then rebuilt so the new
				// "ZIMBRA" entry gets its icon.
				comboBox.setModel(exportModel);
				imageMapExportOption = createImageMap_output(exportModel,exportToOptions,exportToOptionsImages);
				System.out.println(imageMapExportOption.size());
				comboBox.setRenderer(new ListRendererExport());
				
				
			}
		});
		btnNewButton.setBounds(296, 163, 89, 36);
		contentPane.add(btnNewButton);
	
	}
	
	/**
	 * If an image path is not found, the icon constructor throws. The empty catch then stops the
	 * loop, so that option and every later one are shown as text only, while earlier entries keep
	 * their icons.
	 */
	private Map<String, ImageIcon> createImageMap_output(DefaultComboBoxModel<String> model,String[] exportToOptions, String [] exportToOptionsImages) {
		Map<String, ImageIcon> map = new HashMap<String, ImageIcon>();
		try {
			for (int i = 0; i < exportToOptions.length; i++) {

				map.put(exportToOptions[i], new ImageIcon(MainApp.class.getResource(exportToOptionsImages[i])));
			}
		} catch (Exception e) {
		}

		return map;
	}
	
	class ListRendererExport extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;
		Font font = new Font("helvitica", Font.PLAIN, 15);

		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// A value with no map entry gives a null icon, which leaves the label as plain text.
			label.setIcon(imageMapExportOption.get((String) value));
			label.setHorizontalTextPosition(JLabel.RIGHT);
			label.setFont(font);
			return label;
		}
	}

}
