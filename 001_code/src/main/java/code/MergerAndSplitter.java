package code;

import Activation.All_Data;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;
import ezvcard.io.text.VCardWriter;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Dialog that either splits each checked VCF file into smaller files or merges several checked
 * files into one. Each run goes on a background thread and writes into a new timestamped folder
 * under the chosen output directory.
 */
public class MergerAndSplitter extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private static final Logger logger = Logger.getLogger(MergerAndSplitter.class.getName());
	int inputFiles;
	int totalContacts;
	JRadioButton rdbtnSplitter;
	JRadioButton rdbtnMerger;
	JCheckBox chckbxRemoveDuplicates;
	/**
	 * Written on the event thread by the stop button and read by the worker thread. volatile makes
	 * the change visible between the two threads without locking.
	 */
	private volatile boolean stopConvert = false;
	JRadioButton rdbtnNewRadioButton_1;
	JRadioButton rdbtnNewRadioButton;
	JButton backButton;
	private JProgressBar progressBar;
	private JButton stopBtn;
	private JButton desPathBtn;
	private JTextField desfield;
	private File selectedOutputDir; // Tracks the selected output directory
	private JButton convrtBtn;
	int contactsProcessed;
	JLabel lblNewLabel_3;
    // To keep track of unique keys of contacts
    Set<String> uniqueContactKeys = new HashSet<>();
    /**
     * Rebuilt at the start of each merge before performMerging runs, and read by
     * generateContactKey for every contact.
     */
    Set<String> dedupFields;
	private JLabel lblNewLabel_1;
	/**
	 * Create the dialog.
	 */

	public MergerAndSplitter(JFrame frame) {
		super(frame);
		setFont(new Font("Microsoft JhengHei", Font.BOLD, 16));
		setTitle("Merger and splitter");
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/128x128.png")));
		
		setBounds(150, 100, 738, 409);
		
		// Recentres on the parent, overriding the position given in setBounds.
		setLocationRelativeTo(frame);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setForeground(Color.BLACK);
		contentPanel.setBackground(SystemColor.text);
		contentPanel.setBorder(new LineBorder(new Color(51, 153, 255)));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component relies on its setBounds call for position and size.
		contentPanel.setLayout(null);

		progressBar = new JProgressBar(0, 100);
		progressBar.setFont(new Font("Tahoma", Font.BOLD, 11));
		progressBar.setBounds(8, 238, 547, 25);
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		contentPanel.add(progressBar);
		progressBar.setForeground(new Color(0, 204, 0));

		rdbtnMerger = new JRadioButton(Main_Frame.languageSwitcher.getTranslation("merger"));
		rdbtnMerger.setBackground(Color.WHITE);
		rdbtnMerger.setFont(new Font("Microsoft JhengHei", Font.BOLD, 16));
		rdbtnMerger.setBounds(355, 30, 147, 23);
		contentPanel.add(rdbtnMerger);
		rdbtnMerger.setFocusable(false);

		rdbtnSplitter = new JRadioButton(Main_Frame.languageSwitcher.getTranslation("splitter"));
		rdbtnSplitter.setSelected(true);
		rdbtnSplitter.setBackground(Color.WHITE);
		rdbtnSplitter.setFont(new Font("Microsoft JhengHei", Font.BOLD, 16));
		rdbtnSplitter.setBounds(27, 30, 143, 23);
		contentPanel.add(rdbtnSplitter);
		rdbtnSplitter.setFocusable(false);

		rdbtnNewRadioButton = new JRadioButton(Main_Frame.languageSwitcher.getTranslation("split.by.each"));
		rdbtnNewRadioButton.setSelected(true);
		rdbtnNewRadioButton.setBackground(Color.WHITE);
		rdbtnNewRadioButton.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));
		rdbtnNewRadioButton.setBounds(72, 79, 249, 23);
		contentPanel.add(rdbtnNewRadioButton);
		rdbtnNewRadioButton.setFocusable(false);
		rdbtnNewRadioButton.setToolTipText(Main_Frame.languageSwitcher.getTranslation("split.by.each"));

		rdbtnNewRadioButton_1 = new JRadioButton(Main_Frame.languageSwitcher.getTranslation("split.by.number"));
		rdbtnNewRadioButton_1.setBackground(Color.WHITE);
		rdbtnNewRadioButton_1.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));
		rdbtnNewRadioButton_1.setBounds(72, 114, 231, 23);
		contentPanel.add(rdbtnNewRadioButton_1);
		rdbtnNewRadioButton_1.setFocusable(false);
		rdbtnNewRadioButton_1.setToolTipText(Main_Frame.languageSwitcher.getTranslation("split.by.number"));

		rdbtnNewRadioButton.setEnabled(true);
		rdbtnNewRadioButton_1.setEnabled(true);
		// Checkboxes for duplicate removal
		JCheckBox chckbxFirstName = new JCheckBox(Main_Frame.languageSwitcher.getTranslation("first_name"));
		chckbxFirstName.setBackground(Color.WHITE);
		chckbxFirstName.setBounds(448, 105, 207, 23);
		contentPanel.add(chckbxFirstName);
		// The field checkboxes stay disabled until Merger is chosen and Remove Duplicates is
		// ticked.
		chckbxFirstName.setEnabled(false);

		chckbxFirstName.setFocusable(false);
		chckbxFirstName.setToolTipText(Main_Frame.languageSwitcher.getTranslation("remove_duplicates_first_name"));

		JCheckBox chckbxLastName = new JCheckBox(Main_Frame.languageSwitcher.getTranslation("last_name"));
		chckbxLastName.setBackground(Color.WHITE);
		chckbxLastName.setBounds(448, 131, 207, 23);
		contentPanel.add(chckbxLastName);
		chckbxLastName.setEnabled(false);
		
		chckbxLastName.setFocusable(false);
		chckbxLastName.setToolTipText(Main_Frame.languageSwitcher.getTranslation("remove_duplicates_last_name"));
		
		JCheckBox chckbxContactNo = new JCheckBox(Main_Frame.languageSwitcher.getTranslation("contact_no"));
		chckbxContactNo.setBackground(Color.WHITE);
		chckbxContactNo.setBounds(448, 157, 207, 23);
		contentPanel.add(chckbxContactNo);
		chckbxContactNo.setEnabled(false);
		
		chckbxContactNo.setFocusable(false);
		chckbxContactNo.setToolTipText(Main_Frame.languageSwitcher.getTranslation("remove_duplicates_phone"));
		
		JCheckBox chckbxMailId = new JCheckBox(Main_Frame.languageSwitcher.getTranslation("mail_id"));
		chckbxMailId.setBackground(Color.WHITE);
		chckbxMailId.setBounds(448, 183, 207, 23);
		contentPanel.add(chckbxMailId);
		chckbxMailId.setEnabled(false);	
				
		chckbxMailId.setFocusable(false);
		chckbxMailId.setToolTipText(Main_Frame.languageSwitcher.getTranslation("remove_duplicates_email"));
		chckbxRemoveDuplicates = new JCheckBox(
				Main_Frame.languageSwitcher.getTranslation("remove_duplicates_label"));
		chckbxRemoveDuplicates.setBackground(Color.WHITE);
		chckbxRemoveDuplicates.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));
		chckbxRemoveDuplicates.setBounds(375, 79, 337, 23);
		contentPanel.add(chckbxRemoveDuplicates);
		chckbxRemoveDuplicates.setEnabled(false);
		
		chckbxRemoveDuplicates.setFocusable(false);

        // Add listener to Remove Duplicates checkbox
        chckbxRemoveDuplicates.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (chckbxRemoveDuplicates.isSelected()) {
                    // Enable the field checkboxes when "Remove Duplicates" is checked
                	chckbxMailId.setEnabled(true);
                    chckbxContactNo.setEnabled(true);
                    chckbxLastName.setEnabled(true);
                    chckbxFirstName.setEnabled(true);
                    // By default , select FN
                    chckbxFirstName.setSelected(true);
                } else {
                    // Uncheck them when "Remove Duplicates" is unchecked
                	chckbxMailId.setSelected(false);
                    chckbxContactNo.setSelected(false);
                    chckbxFirstName.setSelected(false);
                    chckbxLastName.setSelected(false);
                }
            }
        });


		
		// Radio button group for mutually exclusive selection
		ButtonGroup group = new ButtonGroup();
		group.add(rdbtnMerger);
		group.add(rdbtnSplitter);

		// Action listeners for radio buttons
		rdbtnSplitter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rdbtnSplitter.isSelected()) {
					rdbtnNewRadioButton.setEnabled(true);
					rdbtnNewRadioButton_1.setEnabled(true);
					// Disable the remove duplicates checkbox and the individual field checkboxes for Splitter
					chckbxFirstName.setEnabled(false);
					chckbxRemoveDuplicates.setEnabled(false);
		            chckbxMailId.setEnabled(false);
		            chckbxLastName.setEnabled(false);
		            chckbxContactNo.setEnabled(false);
		            // Uncheck all checkboxes
		            chckbxFirstName.setSelected(false);
		            chckbxRemoveDuplicates.setSelected(false);
		            chckbxMailId.setSelected(false);
		            chckbxLastName.setSelected(false);
		            chckbxContactNo.setSelected(false);
				} else {
					// Disable split options when Splitter is not selected
					rdbtnNewRadioButton.setEnabled(false);
					rdbtnNewRadioButton_1.setEnabled(false);
				}
			}
		});

		rdbtnMerger.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disable split options when Merger is selected
				rdbtnNewRadioButton.setEnabled(false);
				rdbtnNewRadioButton_1.setEnabled(false);
				rdbtnNewRadioButton.setSelected(false);
				rdbtnNewRadioButton_1.setSelected(false);
				// Only the merge mode offers duplicate removal; the field boxes are still enabled
				// only by the Remove Duplicates listener.
				chckbxRemoveDuplicates.setEnabled(true);
			}
		});

		// Radio button group for "split by each" or "split by number"
		ButtonGroup splitGroup = new ButtonGroup();
		splitGroup.add(rdbtnNewRadioButton);
		splitGroup.add(rdbtnNewRadioButton_1);

		// Additional buttons (convert, back, stop, etc.)
		convrtBtn = new JButton(Main_Frame.languageSwitcher.getTranslation("export"));
		convrtBtn.setBorder(new LineBorder(new Color(0, 0, 0)));
		convrtBtn.setRolloverEnabled(false);
		convrtBtn.setRequestFocusEnabled(false);
		convrtBtn.setFocusable(false);
		convrtBtn.setToolTipText("Start the selected operation (Split or Merge).");
		convrtBtn.setFocusTraversalKeysEnabled(false);
		convrtBtn.setFocusPainted(false);
		convrtBtn.setDefaultCapable(false);
		convrtBtn.setContentAreaFilled(false);
		
		convrtBtn.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));
		convrtBtn.setForeground(All_Data.frcolor);
		convrtBtn.setBackground(new Color(255, 255, 255));
		convrtBtn.setBorder(new LineBorder(All_Data.frcolor, 1, true));

		// HOVER EFFECT
		convrtBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				convrtBtn.setToolTipText(Main_Frame.languageSwitcher.getTranslation("start.operation"));
				if (convrtBtn.isEnabled()) {
					convrtBtn.setOpaque(true);
					convrtBtn.setForeground(new Color(255, 255, 255));
					convrtBtn.setBackground(All_Data.frcolor);
					convrtBtn.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				convrtBtn.setBorder(new LineBorder(All_Data.frcolor, 1, true));
				convrtBtn.setForeground(All_Data.frcolor);
				convrtBtn.setBackground(new Color(255, 255, 255));
			}
		});

		// BUTTON LOGIC

		convrtBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    // Disable all UI controls at the start of the operation
			    rdbtnNewRadioButton.setEnabled(false);
			    rdbtnNewRadioButton_1.setEnabled(false);
			    rdbtnSplitter.setEnabled(false);
			    rdbtnMerger.setEnabled(false);
			    // The back button is disabled so the dialog cannot be disposed while a worker is
			    // still writing.
			    backButton.setEnabled(false);
			    desPathBtn.setEnabled(false);
			    convrtBtn.setEnabled(false);
			    chckbxFirstName.setEnabled(false);
			    chckbxLastName.setEnabled(false);
			    chckbxContactNo.setEnabled(false);
			    chckbxMailId.setEnabled(false);
			    chckbxRemoveDuplicates.setEnabled(false);
			    stopBtn.setEnabled(true); // Enable stop button during operation

			    // Reset stop flag and progress bar
			    stopConvert = false;
			    progressBar.setValue(0);

			    // Start the operation based on the selected mode
			    if (rdbtnMerger.isSelected()) {
			        // Work runs off the event thread so the progress bar can repaint and the stop
			        // button stays clickable.
			        new Thread(new Runnable() {
			            @Override
			            public void run() {
			                // Determine deduplication fields based on checkbox selections
			                dedupFields = new HashSet<>();
			                if (chckbxRemoveDuplicates.isSelected()) {
			                    if (chckbxFirstName.isSelected()) {
			                        dedupFields.add("FN");
			                    }
			                    if (chckbxLastName.isSelected()) {
			                        dedupFields.add("LN");
			                    }
			                    if (chckbxContactNo.isSelected()) {
			                        dedupFields.add("TEL");
			                    }
			                    if (chckbxMailId.isSelected()) {
			                        dedupFields.add("EMAIL");
			                    }
			                }
			                performMerging(); // Call merging method
			            }
			        }).start();
			    } else if (rdbtnSplitter.isSelected()) {
			        new Thread(new Runnable() {
			            @Override
			            public void run() {
			                performSplitting(); // Call splitting method
			            }
			        }).start();
			    }
			}
		});
		convrtBtn.setBounds(622, 335, 90, 25); // Set the position and size of the convert button
		contentPanel.add(convrtBtn); // Add the convert button to the UI

		backButton = new JButton(Main_Frame.languageSwitcher.getTranslation("back"));
		backButton.setBounds(10, 335, 90, 25); // Set the position and size of the back button
		contentPanel.add(backButton); // Add the back button to the UI

		// Customize back button appearance
		backButton.setBorder(new LineBorder(new Color(0, 0, 0))); // Set border color to black
		backButton.setRolloverEnabled(false); // Disable rollover effect
		backButton.setToolTipText("Return to the previous screen."); // Set tooltip text
		backButton.setRequestFocusEnabled(false); // Disable focus request
		backButton.setFocusable(false); // Make the button non-focusable
		backButton.setFocusTraversalKeysEnabled(false); // Disable focus traversal keys
		backButton.setFocusPainted(false); // Disable focus painting
		backButton.setDefaultCapable(false); // Disable default button behavior
		backButton.setContentAreaFilled(false); // Disable content area filling
		backButton.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12)); // Set font to Microsoft JhengHei, bold, and size 12
		backButton.setForeground(All_Data.frcolor); // Set text color to custom color (All_Data.frcolor)
		backButton.setBackground(new Color(255, 255, 255)); // Set background color to white
		backButton.setBorder(new LineBorder(All_Data.frcolor, 1, true)); // Set border color and thickness

		// HOVER EFFECT
		backButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				if (backButton.isEnabled()) {
					backButton.setToolTipText(Main_Frame.languageSwitcher.getTranslation("return.previous.screen"));
					backButton.setOpaque(true);
					backButton.setForeground(new Color(255, 255, 255));
					backButton.setBackground(All_Data.frcolor);
					backButton.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				backButton.setBorder(new LineBorder(All_Data.frcolor, 1, true));
				backButton.setForeground(All_Data.frcolor);
				backButton.setBackground(new Color(255, 255, 255));
			}
		});

		// Initialize and configure the stop button
		stopBtn = new JButton(Main_Frame.languageSwitcher.getTranslation("stop"));
		stopBtn.setBounds(565, 236, 147, 25); // Set the position and size of the stop button
		contentPanel.add(stopBtn); // Add the stop button to the UI

		// Customize stop button appearance
		stopBtn.setRolloverEnabled(false); // Disable rollover effect
		stopBtn.setRequestFocusEnabled(false); // Disable focus request
		stopBtn.setFocusable(false); // Make the button non-focusable
		stopBtn.setToolTipText("Click here to Stop the Conversion."); // Set tooltip text
		stopBtn.setVisible(false); // Initially hide the stop button
		stopBtn.setFocusTraversalKeysEnabled(false); // Disable focus traversal keys
		stopBtn.setFocusPainted(false); // Disable focus painting
		stopBtn.setDefaultCapable(false); // Disable default button behavior
		stopBtn.setContentAreaFilled(false); // Disable content area filling
		stopBtn.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12)); // Set font to Microsoft JhengHei, bold, and size 12
		stopBtn.setForeground(All_Data.frcolor); // Set text color to custom color (All_Data.frcolor)
		stopBtn.setBackground(new Color(255, 255, 255)); // Set background color to white
		stopBtn.setBorder(new LineBorder(All_Data.frcolor, 1, true)); // Set border color and thickness

		// Add hover effects to the stop button
		stopBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(java.awt.event.MouseEvent e) {
				// Change appearance on hover
				stopBtn.setOpaque(true);
				stopBtn.setForeground(new Color(255, 255, 255));
				stopBtn.setBackground(All_Data.frcolor);
				stopBtn.setBorder(new LineBorder(new Color(255, 255, 255), 1, true));
				stopBtn.setToolTipText(Main_Frame.languageSwitcher.getTranslation("stop_conversion"));
			}

			@Override
			public void mouseExited(java.awt.event.MouseEvent evt) {
				// Revert to original appearance when the mouse exits
				stopBtn.setBorder(new LineBorder(All_Data.frcolor, 1, true));
				stopBtn.setForeground(All_Data.frcolor);
				stopBtn.setBackground(new Color(255, 255, 255));
			}
		});

		// Add action listener for the stop button
		stopBtn.addActionListener(new ActionListener() {
			@Override // Annotation indicating that this method overrides a superclass method

			// This method is invoked when an action occurs (i.e., when the button is clicked)
			public void actionPerformed(ActionEvent e) {
				// Show a confirmation dialog asking the user to confirm stopping the process
				int result = JOptionPane.showConfirmDialog(MergerAndSplitter.this,
						Main_Frame.languageSwitcher.getTranslation("confirm.stop.message"), // message for the dialog
						Main_Frame.languageSwitcher.getTranslation("confirm.stop.title"), // Title for the dialog
						JOptionPane.OK_CANCEL_OPTION, // Option buttons for the dialog (OK/Cancel)
						JOptionPane.WARNING_MESSAGE, // Message type
						new ImageIcon(getClass().getResource("/information.png"))); // Custom icon for the dialog

				// Check if the user clicked 'OK' to confirm stopping the process
				if (result == JOptionPane.OK_OPTION) {
					// Set the stop flag to true to indicate the process should be stopped
					stopConvert = true;

					// Disable the stop button to prevent further clicks
					stopBtn.setEnabled(false);

					// Log the action of stopping the conversion process
					logger.info("Stop button clicked, stopping conversion process after user confirmation.");
				}
			}
		});

		// Initialize and configure the destination path button
		desPathBtn = new JButton(Main_Frame.languageSwitcher.getTranslation("destination_path"));
		desPathBtn.setBounds(565, 272, 147, 25); // Set position and size of the button
		contentPanel.add(desPathBtn); // Add the button to the content panel

		// Set tooltip text that appears when hovering over the button
		desPathBtn.setToolTipText("Click here to Select Path for Destination File(s).");

		// Disable rollover effect
		desPathBtn.setRolloverEnabled(false);

		// Disable focus request on the button
		desPathBtn.setRequestFocusEnabled(false);

		// Make the button non-focusable
		desPathBtn.setFocusable(false);

		// Disable focus traversal keys
		desPathBtn.setFocusTraversalKeysEnabled(false);

		// Disable focus painting
		desPathBtn.setFocusPainted(false);

		// Disable default button behavior
		desPathBtn.setDefaultCapable(false);

		// Disable content area filling
		desPathBtn.setContentAreaFilled(false);

		// Set custom font
		desPathBtn.setFont(new Font("Microsoft JhengHei", Font.BOLD, 12));

		// Set text color to custom color (All_Data.frcolor)
		desPathBtn.setForeground(All_Data.frcolor);

		// Set background color to white
		desPathBtn.setBackground(new Color(255, 255, 255));

		// Set border color and thickness for the button
		desPathBtn.setBorder(new LineBorder(All_Data.frcolor, 1, true));

		// Add hover effect listener to change appearance on hover
		desPathBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Check if the button is enabled
				if (desPathBtn.isEnabled()) {
					// Set button appearance on hover
					desPathBtn.setOpaque(true); // Make button's background visible
					desPathBtn.setForeground(new Color(255, 255, 255)); // Change text color to white
					desPathBtn.setBackground(All_Data.frcolor); // Change background to custom color
					desPathBtn.setBorder(new LineBorder(new Color(255, 255, 255), 1, true)); // White border

					// Set tooltip text on hover
					desPathBtn.setToolTipText("Click here to Select Path for Destination File(s).");
				}
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				// Revert button appearance when mouse exits
				desPathBtn.setBorder(new LineBorder(All_Data.frcolor, 1, true)); // Set border color to custom color
				desPathBtn.setForeground(All_Data.frcolor); // Revert text color
				desPathBtn.setBackground(new Color(255, 255, 255)); // Set background to white
			}
		});

		// Initialize and configure the destination field
		desfield = new JTextField();
		desfield.setFont(new Font("Tahoma", Font.PLAIN, 14));
		desfield.setFocusable(false);
		desfield.setEditable(false);
		desfield.setColumns(10);
		desfield.setBounds(8, 273, 547, 25);
		contentPanel.add(desfield);

		// Set the default output folder to "Desktop" if not already set
		if (selectedOutputDir == null) {
			// Automatically set to Desktop folder
			selectedOutputDir = new File(System.getProperty("user.home") + File.separator + "Desktop");
			desfield.setText(selectedOutputDir.getAbsolutePath());
		}
		
		// Splitter
		
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.setBounds(176, 32, 28, 21);
		contentPanel.add(lblNewLabel);
		lblNewLabel.setToolTipText("Split large VCF files into smaller parts.");

		lblNewLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				lblNewLabel.setToolTipText(Main_Frame.languageSwitcher.getTranslation("split.description"));
				lblNewLabel.setIcon(new ImageIcon(Main_Frame.class.getResource("/info-hvr-btn.png")));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				lblNewLabel.setIcon(new ImageIcon(Main_Frame.class.getResource("/info-btn.png")));
			}
		});
		lblNewLabel.setIcon(new ImageIcon(Main_Frame.class.getResource("/info-btn.png")));

		// Merger

		lblNewLabel_1 = new JLabel("");
		lblNewLabel_1.setToolTipText("Merge multiple VCF files into one.");
		lblNewLabel_1.setIcon(new ImageIcon(MergerAndSplitter.class.getResource("/info-btn.png")));
		lblNewLabel_1.setBounds(508, 32, 28, 21);
		contentPanel.add(lblNewLabel_1);

		lblNewLabel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				lblNewLabel_1.setToolTipText(Main_Frame.languageSwitcher.getTranslation("merge.description"));
				lblNewLabel_1.setIcon(new ImageIcon(Main_Frame.class.getResource("/info-hvr-btn.png")));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				lblNewLabel_1.setIcon(new ImageIcon(Main_Frame.class.getResource("/info-btn.png")));
			}
		});
		lblNewLabel_1.setIcon(new ImageIcon(Main_Frame.class.getResource("/info-btn.png")));

		// Add ActionListener for selecting output directory
		desPathBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Create a file chooser dialog
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // Only allow directories
				fileChooser.setCurrentDirectory(selectedOutputDir); // Set the current directory to the previously selected output directory

				// Show the dialog and check if the user selected a directory
				int result = fileChooser.showOpenDialog(MergerAndSplitter.this);

				if (result == JFileChooser.APPROVE_OPTION) {
					// Update the selected output directory
					selectedOutputDir = fileChooser.getSelectedFile();

					// Update the destination field with the selected directory path
					desfield.setText(selectedOutputDir.getAbsolutePath());
				}
			}
		});

		// Closing only disposes the dialog; the printed line records which mode was selected.
		backButton.addActionListener(ev -> {
			if (rdbtnMerger.isSelected()) {
				System.out.println("Merge selected");
			} else if (rdbtnSplitter.isSelected()) {
				System.out.println("Split selected");
			} else {
				System.out.println("No option selected");
			}
			
			// Close the MergerAndSplitter window
			dispose();
		});
	}

	private void performMerging() {
	    // Log the start time of the merging process
	    String calendertime = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(Calendar.getInstance().getTime());
	    logger.info("Start Time: " + calendertime + System.lineSeparator() + "File Type: Virtual Contact File(.vcf)" + System.lineSeparator() + "======================================================================");

	    // Get the selected VCF files from the tree
	    TreePath[] treepaths = Main_Frame.tree.getCheckingPaths();
	    // Nothing is checked in the tree, so the run ends before any folder is created.
	    if (treepaths == null || treepaths.length == 0) {
	        SwingUtilities.invokeLater(() -> {
	            JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("select.vcf.to.proceed"), Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/information.png")));
	            resetUI();
	        });
	        return;
	    }

	    // Ensure at least 2 files are selected
	    int selectedCount = 0;
	    for (TreePath treepath : treepaths) {
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
	        if (!node.isRoot()) selectedCount++;
	    }
	    // A merge needs at least two input files.
	    if (selectedCount < 2) {
	        SwingUtilities.invokeLater(() -> {
	            JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("select.multiple.vcf"), Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/information.png")));
	            resetUI();
	        });
	        return;
	    }

	    // Set up UI for processing
	    stopBtn.setVisible(true);
	    progressBar.setVisible(true);
	    // The demo notice is queued and does not block; processing continues while it is shown.
	    if (Main_Frame.demo) {
	        SwingUtilities.invokeLater(() -> {
	            JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("demo.limit.message"), Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/information.png")));
	        });
	    }

	    // Create output directory
	    String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(java.util.Calendar.getInstance().getTime());
	    String outputPath = selectedOutputDir.getAbsolutePath() + File.separator + "Merge_" + timeStamp;
	    File outputDir = new File(outputPath);
	    // mkdirs returns false when the folder already exists, as well as on failure. The name
	    // only has second precision, so two merges started within the same second end at the error
	    // dialog.
	    if (!outputDir.mkdirs()) {
	        logger.severe("Failed to create output directory: " + outputPath);
	        SwingUtilities.invokeLater(() -> {
	            JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("output.dir.failed"), Main_Frame.languageSwitcher.getTranslation("error"), JOptionPane.ERROR_MESSAGE);
	            resetUI();
	        });
	        return;
	    }

	    // Initialize merged VCF writer
	    String outputFilePath = outputPath + File.separator + "Merged_VCF.vcf";
	    File outputFile = new File(outputFilePath);
	    VCardWriter writer;
	    try {
	        // Merged output is written as vCard 4.0, while split files are written as 3.0.
	        writer = new VCardWriter(outputFile, VCardVersion.V4_0);
	    } catch (IOException ex) {
	        logger.severe("Failed to create VCardWriter: " + ex.getMessage());
	        SwingUtilities.invokeLater(() -> {
	            JOptionPane.showMessageDialog(this, "Error initializing output file.", "Error", JOptionPane.ERROR_MESSAGE);
	            resetUI();
	        });
	        return;
	    }

	    // Main processing logic
	    inputFiles = 0;
	    totalContacts = 0;
	    // Duplicate keys only apply within a single merge run
	    uniqueContactKeys.clear();
	    long startTime = System.currentTimeMillis();
	    int totalContactCount = 0;

	    // Pre-calculate total contacts
	    for (TreePath treepath : treepaths) {
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
	        if (!node.isRoot()) {
	            // The text of each checked non-root node is used as the input file path.
	            File vCardFile = new File(node.toString());
	            try {
	                Charset charset = charsetOf(vCardFile);
	                try (FileInputStream fis = new FileInputStream(vCardFile);
	                    InputStreamReader isr = new InputStreamReader(fis, charset);
	                    VCardReader reader = new VCardReader(isr)) {
	                    int count = 0;
					count = Main_Frame.CountofContacts(vCardFile);
	                    if (Main_Frame.demo && count > 5) count = 5;
	                    totalContactCount += count;
	                }
	            } catch (IOException ex) {
	                logger.warning("Error counting contacts in file: " + vCardFile.getName() + ", skipping.");
	            }
	        }
	    }

	    // Process each file
	    for (TreePath treepath : treepaths) {
	        if (stopConvert) break;
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
	        if (node.isRoot()) continue;

	        File vCardFile = new File(node.toString());
	        inputFiles++;

	        // Read VCF file contents
	        List<VCard> vcards = new ArrayList<>();
	        try {
	            Charset charset = charsetOf(vCardFile);
	            try (FileInputStream fis = new FileInputStream(vCardFile);
	                InputStreamReader isr = new InputStreamReader(fis, charset);
	                VCardReader reader = new VCardReader(isr)) {
	                VCard vcard;
	                while ((vcard = reader.readNext()) != null) {
	                    vcards.add(vcard);
	                }
	            }

	            // Demo mode: limit to 5 contacts
	            if (Main_Frame.demo && vcards.size() > 5) {
	                // subList is a view of the full list, so all contacts of the file stay in
	                // memory until the next file.
	                vcards = vcards.subList(0, 5);
	            }

	            // Process contacts in chunks
	            final int CHUNK_SIZE = 20000;
	            // Each chunk copies up to 20000 references. The stop flag is checked per chunk and
	            // per contact, so a stop takes effect after the current write.
	            for (int i = 0; i < vcards.size() && !stopConvert; i += CHUNK_SIZE) {
	                List<VCard> chunk = new ArrayList<>();
	                for (int j = i; j < i + CHUNK_SIZE && j < vcards.size(); j++) {
	                    chunk.add(vcards.get(j));
	                }
	                for (VCard vcard : chunk) {
	                    if (stopConvert) break;
	                    // Keys are checked across every input file in the run, so a contact in a
	                    // later file that matches an earlier one is dropped.
	                    if (chckbxRemoveDuplicates.isSelected()) {
	                        String contactKey = generateContactKey(vcard, dedupFields);
	                        // A contact with none of the chosen values is written, not taken for a duplicate.
	                        if (contactKey.isEmpty() || !uniqueContactKeys.contains(contactKey)) {
	                            uniqueContactKeys.add(contactKey);
	                            writer.write(vcard);
	                        }
	                    } else {
	                        writer.write(vcard);
	                    }
	                    // Counts every contact read, including dropped duplicates, so the final
	                    // "total contacts" figure can exceed what was written.
	                    totalContacts++;
	                    // The denominator comes from the pre-count pass. Example: 150 of 600
	                    // contacts gives 25.
	                    final int progress = (int) ((totalContacts * 100.0) / totalContactCount);
	                    SwingUtilities.invokeLater(() -> progressBar.setValue(progress));
	                }
	            }
	        } catch (IOException ex) {
	            logger.severe("Error processing file " + vCardFile.getName() + ": " + ex.getMessage());
	            SwingUtilities.invokeLater(() -> {
	                JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("error.processing.file") + vCardFile.getName(), Main_Frame.languageSwitcher.getTranslation("error"), JOptionPane.ERROR_MESSAGE);
	            });
	        }
	    }

	    // Close writer
	    try {
	        // Reached after a stop as well, so the partial merged file is flushed and kept, and
	        // the folder is opened.
	        writer.close();
	        // Calculate and display duration
	        long duration = System.currentTimeMillis() - startTime;
	        if (stopConvert) {
	            SwingUtilities.invokeLater(() -> {
	                JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("merge.stopped") + inputFiles + Main_Frame.languageSwitcher.getTranslation("total.contacts") + totalContacts + Main_Frame.languageSwitcher.getTranslation("duration") + (duration / 1000) + Main_Frame.languageSwitcher.getTranslation("seconds"), Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE);
	                resetUI();
	                try {
	                    Desktop.getDesktop().open(new File(outputPath));
	                } catch (IOException ex) {
	                    logger.severe("Failed to open output directory: " + ex.getMessage());
	                }
	            });
	        } else {
	            SwingUtilities.invokeLater(() -> {
	                JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("merge.completed") + inputFiles + Main_Frame.languageSwitcher.getTranslation("total.contacts") + totalContacts + Main_Frame.languageSwitcher.getTranslation("duration") + (duration / 1000) + Main_Frame.languageSwitcher.getTranslation("seconds"), Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE);
	                progressBar.setValue(100);
	                resetUI();
	                try {
	                    Desktop.getDesktop().open(new File(outputPath));
	                } catch (IOException ex) {
	                    logger.severe("Failed to open output directory: " + ex.getMessage());
	                }
	            });
	        }
	    } catch (IOException ex) {
	        logger.severe("Error closing VCardWriter: " + ex.getMessage());
	        SwingUtilities.invokeLater(() -> {
	            JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("error.finalizing.output"), Main_Frame.languageSwitcher.getTranslation("error"), JOptionPane.ERROR_MESSAGE);
	            resetUI();
	        });
	    }

	    // Reset UI
	    stopBtn.setVisible(false);
	    progressBar.setVisible(false);
	    chckbxRemoveDuplicates.setEnabled(true);
	    chckbxRemoveDuplicates.setSelected(false);
	}

	// Helper method to generate a unique key for a contact
    private String generateContactKey(VCard vcard, Set<String> dedupFields) {
        StringBuilder keyBuilder = new StringBuilder();

        // Using First Name (FN)
        if (dedupFields.contains("FN") && vcard.getStructuredName() != null && vcard.getStructuredName().getGiven() != null) {
            keyBuilder.append(vcard.getStructuredName().getGiven().trim().toLowerCase()).append("|");
        }
        // Using Last Name (LN)
        if (dedupFields.contains("LN") && vcard.getStructuredName() != null && vcard.getStructuredName().getFamily() != null) {
            keyBuilder.append(vcard.getStructuredName().getFamily().trim().toLowerCase()).append("|");
        }
        // Using Phone Number (TEL)
        if (dedupFields.contains("TEL") && vcard.getTelephoneNumbers() != null) {
            // The first number typed CELL, else the first number; a vCard 4.0 tel: URI gives its
            // number.
            String number = null;
            for (Telephone tel : vcard.getTelephoneNumbers()) {
                String value = tel.getText() != null ? tel.getText() : tel.getUri() != null ? tel.getUri().getNumber() : null;
                if (value != null && (number == null || tel.getTypes().contains(TelephoneType.CELL))) {
                    number = value;
                    if (tel.getTypes().contains(TelephoneType.CELL)) break; // CELL number first
                }
            }
            if (number != null) keyBuilder.append(number.trim()).append("|");
        }
        // Using Email (EMAIL)
        if (dedupFields.contains("EMAIL") && vcard.getEmails() != null) {
            for (Email email : vcard.getEmails()) {
                // The first email of any type counts.
                if (email.getValue() != null) {
                    keyBuilder.append(email.getValue().trim().toLowerCase()).append("|");
                    break; // Only use the first email
                }
            }
        }

        return keyBuilder.toString();
    }

	private void performSplitting() {

		// Log the start time of the conversion process
		String calendertime = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss")
				.format(Calendar.getInstance().getTime());
		logger.info(("Start Time: " + calendertime + System.lineSeparator() + "File Type: Virtual Contact File(.vcf)"
				+ System.lineSeparator() + "======================================================================"));

		TreePath[] treepaths = Main_Frame.tree.getCheckingPaths();
		if (treepaths == null || treepaths.length == 0) {
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("select.vcf.to.proceed"),
						Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(getClass().getResource("/information.png")));
				resetUI();
			});
			return;
		}

		// Show the progress bar and stop button before processing starts
		stopBtn.setVisible(true);
		progressBar.setVisible(true);

		// Initialize the total number of files
		int totalFiles = 0;
		int customSplitValue = 1; // Default split value (1 contact per file)
		long startTime = System.currentTimeMillis();

		// Total number of input files and contacts initialization
		inputFiles = 0;
		totalContacts = 0;

		// Count the total number of files before processing
		for (TreePath treepath : treepaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
			if (!node.isRoot()) {
				totalFiles++;
			}
		}

		// Reset the progress bar value to 0 after totalFiles is initialized
		SwingUtilities.invokeLater(() -> progressBar.setValue(0));

		if (Main_Frame.demo) {
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this,
						Main_Frame.languageSwitcher.getTranslation("demo.limit.message"),
						Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(getClass().getResource("/information.png")));
			});
		}

		// Ask user for split value if "Split by number" is selected
		if (rdbtnNewRadioButton.isSelected()) {
			customSplitValue = 1; // Default to 1 if "Split by each" is selected
		} else if (rdbtnNewRadioButton_1.isSelected()) {
			String inputValue = JOptionPane.showInputDialog(this,
					Main_Frame.languageSwitcher.getTranslation("enter.split.value"),
					Main_Frame.languageSwitcher.getTranslation("split.value"), JOptionPane.QUESTION_MESSAGE);
			try {
				customSplitValue = Integer.parseInt(inputValue);
				// Zero or negative values are rejected. Below 1 the chunk count would be undefined
				// or negative.
				if (customSplitValue < 1) {
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showMessageDialog(this,
								Main_Frame.languageSwitcher.getTranslation("valid.number.required"),
								Main_Frame.languageSwitcher.getTranslation("information"),
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(getClass().getResource("/information.png")));
						resetUI();
					});

					return;
				}
			} catch (NumberFormatException ex) {
				SwingUtilities.invokeLater(() -> {
					JOptionPane.showMessageDialog(this,
							Main_Frame.languageSwitcher.getTranslation("valid.number.message"),
							Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(getClass().getResource("/information.png")));
					resetUI();
				});
				return;
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this,
						Main_Frame.languageSwitcher.getTranslation("select.split.option"), "Information",
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/information.png")));
				resetUI();
			});

			return;
		}

		// Calculate the total number of contacts before processing
		for (TreePath treepath : treepaths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
			if (!node.isRoot()) {
				File vCardFile = new File(node.toString());
				try {
					// Detect file encoding
					Charset charset = charsetOf(vCardFile);
					try (FileInputStream fis = new FileInputStream(vCardFile);
							InputStreamReader isr = new InputStreamReader(fis, charset);
							VCardReader reader = new VCardReader(isr)) {
						int count = 0;
					
							count = Main_Frame.CountofContacts(vCardFile);

						if (Main_Frame.demo && (count > 5)) {
							count = 5;
						}
						totalContacts += count;
					}
				} catch (IOException ex) {
					logger.warning("Failed to count contacts in: " + vCardFile.getName() + " - " + ex.getMessage());
				}
			}
		}

		// Timestamp for output directory and subdirectory
		String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss")
				.format(java.util.Calendar.getInstance().getTime());

		// Create main output directory
		String outputPath = selectedOutputDir.getAbsolutePath() + File.separator + "SplitVCF_" + timeStamp;
		File outputDir = new File(outputPath);
		// The folder is only created when missing, so an existing folder with the same timestamp
		// is reused.
		if (!outputDir.exists() && !outputDir.mkdirs()) {
			logger.severe("Failed to create output directory: " + outputPath);
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this, Main_Frame.languageSwitcher.getTranslation("output.dir.failed"),
						Main_Frame.languageSwitcher.getTranslation("error"), JOptionPane.ERROR_MESSAGE);
				resetUI();
			});

			return;
		}

		contactsProcessed = 0;

		// Process files and split contacts
		for (TreePath treepath : treepaths) {
			if (stopConvert) { // Check for stop signal
				break;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treepath.getLastPathComponent();
			if (!node.isRoot()) {
				File vCardFile = new File(node.toString());
				inputFiles++;

				// Read all contacts from the file
				List<VCard> vcards = new ArrayList<>();
				try {
					Charset charset = charsetOf(vCardFile);
					try (FileInputStream fis = new FileInputStream(vCardFile);
							InputStreamReader isr = new InputStreamReader(fis, charset);
							VCardReader reader = new VCardReader(isr)) {
						VCard vcard;
						while ((vcard = reader.readNext()) != null) {
							vcards.add(vcard);
						}
					}
					if (Main_Frame.demo && vcards.size() > 5) {
						vcards = vcards.subList(0, 5);
					}

					// Split contacts into chunks and write to separate files
					int totalChunks = (int) Math.ceil((double) vcards.size() / customSplitValue);
					for (int i = 0; i < totalChunks && !stopConvert; i++) { // Check for stop signal
						int fromIndex = i * customSplitValue;
						int toIndex = Math.min((i + 1) * customSplitValue, vcards.size());
						// A view of the file's list, so it is valid only while vcards is not
						// modified.
						List<VCard> chunk = vcards.subList(fromIndex, toIndex);

						// Generate output file path and name for each split file
						String outputFilePath;
						// One contact per file, so the file is named after the contact. The
						// fallback "Contact_n" uses the index within the current input file, so it
						// can repeat across files and relies on generateUniqueFilePath.
						if (customSplitValue == 1) {
							// Use contact name as file name for 1 contact per file
							VCard vcard = chunk.get(0);
							String contactName = getContactName(vcard);
							if (contactName == null || contactName.trim().isEmpty()) {
								contactName = "Contact_" + (i + 1);
							}
							contactName = sanitizeFileName(contactName);
							outputFilePath = generateUniqueFilePath(outputPath, contactName);
						} else {
							// Use default naming for multiple contacts per file
							String splitName = "Split_VCF_" + (i + 1) + "_from_" + vCardFile.getName();
							outputFilePath = outputPath + File.separator + splitName;
							if (new File(outputFilePath).exists()) {
								outputFilePath = generateUniqueFilePath(outputPath, splitName.replaceAll("(?i)\\.vcf$", ""));
							}
						}

						splitVcf(chunk, outputFilePath);

						// Update progress bar
						contactsProcessed += (toIndex - fromIndex);
						// Example: 30 of 120 contacts gives 25. Float division keeps the
						// percentage from truncating to 0 before the int cast.
						final int contactProgress = (int) ((contactsProcessed * 100.0f) / totalContacts);
						SwingUtilities.invokeLater(() -> progressBar.setValue(contactProgress));
					}
				} catch (IOException ex) {
					logger.severe("Error processing file " + vCardFile.getName() + ": " + ex.getMessage());
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showMessageDialog(this, "Error processing file: " + vCardFile.getName(), "Error",
								JOptionPane.ERROR_MESSAGE);
					});
				}

			}
		}

		// Final progress update and completion message
		long duration = System.currentTimeMillis() - startTime;
		if (stopConvert) {
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this,
						Main_Frame.languageSwitcher.getTranslation("split.stopped") + inputFiles
								+ Main_Frame.languageSwitcher.getTranslation("total.contacts") + contactsProcessed
								+ Main_Frame.languageSwitcher.getTranslation("duration") + (duration / 1000)
								+ Main_Frame.languageSwitcher.getTranslation("seconds"),
						Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(getClass().getResource("/information.png")));
				resetUI();
				try {
					Desktop.getDesktop().open(new File(outputPath));
				} catch (IOException ex) {
					logger.severe("Failed to open output directory: " + ex.getMessage());
				}
			});
		} else {
			SwingUtilities.invokeLater(() -> {
				JOptionPane.showMessageDialog(this,
						Main_Frame.languageSwitcher.getTranslation("split.completed") + inputFiles
								+ Main_Frame.languageSwitcher.getTranslation("total.contacts") + totalContacts
								+ Main_Frame.languageSwitcher.getTranslation("duration") + (duration / 1000)
								+ Main_Frame.languageSwitcher.getTranslation("seconds"),
						Main_Frame.languageSwitcher.getTranslation("information"), JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(getClass().getResource("/information.png")));
				progressBar.setValue(100);
				resetUI();
				try {
					Desktop.getDesktop().open(new File(outputPath));
				} catch (IOException ex) {
					logger.severe("Failed to open output directory: " + ex.getMessage());
				}
			});
		}
		// Runs right after the completion dialog is queued, without waiting for it to be closed.
		stopBtn.setVisible(false);
		progressBar.setVisible(false);
	}

	// Splitting method
	private void splitVcf(List<VCard> vcards, String outputFilePath) throws IOException {

		// Create File object and VCardWriter inside the method
		File outputFile = new File(outputFilePath);
		// Try-with-resources closes the writer, so each split file is complete even when a write
		// throws.
		try (VCardWriter writer = new VCardWriter(outputFile, VCardVersion.V3_0)) {
			// Write each vCard to the output file
			for (VCard vcard : vcards) {
				writer.write(vcard);
			}
		}
	}

	/**
	 * Feeds the file in 4 KB blocks until the detector is sure or the file ends. Returns null when
	 * no charset was detected, and callers then use UTF-8.
	 */
	/**
	 * The file's detected encoding, or UTF-8 when none is detected. An encoding name the JVM does
	 * not recognise also falls back to UTF-8 instead of abandoning the file.
	 */
	private static Charset charsetOf(File file) throws IOException {
		String detectedEncoding = detectFileEncoding(file);
		try {
			return detectedEncoding != null ? Charset.forName(detectedEncoding) : StandardCharsets.UTF_8;
		} catch (IllegalArgumentException ex) {
			logger.warning("Invalid charset for file " + file.getName() + ", using UTF-8");
			return StandardCharsets.UTF_8;
		}
	}

	private static String detectFileEncoding(File file) throws IOException {
		byte[] buffer = new byte[4096];
		UniversalDetector detector = new UniversalDetector(null);
		try (FileInputStream fis = new FileInputStream(file)) {
			int nRead;
			while ((nRead = fis.read(buffer)) > 0 && !detector.isDone()) {
				detector.handleData(buffer, 0, nRead);
			}
			detector.dataEnd();
		}
		String encoding = detector.getDetectedCharset();
		// Reset after the result is read. The detector is local and discarded on return either
		// way.
		detector.reset();
		return encoding;
	}
	
	

	/**
	 * Always re-posts to the event thread, even when called from an invokeLater, so it is safe to
	 * call from the worker. The split options are enabled only while Splitter is selected.
	 */
	private void resetUI() {
	    SwingUtilities.invokeLater(() -> {
	        rdbtnNewRadioButton.setEnabled(rdbtnSplitter.isSelected());
	        rdbtnNewRadioButton_1.setEnabled(rdbtnSplitter.isSelected());
	        rdbtnSplitter.setEnabled(true);
	        rdbtnMerger.setEnabled(true);
	        backButton.setEnabled(true);
	        desPathBtn.setEnabled(true);
	        convrtBtn.setEnabled(true);
	        // The stop button is disabled after a confirmed stop, so it must be enabled here for
	        // the next run.
	        stopBtn.setEnabled(true); // Re-enable stop button if needed for next operation
	        // Do not reset progressBar or stopBtn visibility here, as they are handled in the operation methods
	    });
	}
	
	// Helper method to extract contact name from vCard
    private String getContactName(VCard vcard) {
        // Try getting the name from FN (Formatted Name) property
        if (vcard.getFormattedName() != null && vcard.getFormattedName().getValue() != null) {
            return vcard.getFormattedName().getValue();
        }
        // Fallback to N (Structured Name) property
        if (vcard.getStructuredName() != null) {
            String firstName = vcard.getStructuredName().getGiven();
            String lastName = vcard.getStructuredName().getFamily();
            StringBuilder name = new StringBuilder();
            if (firstName != null) name.append(firstName);
            if (lastName != null) {
                if (name.length() > 0) name.append(" ");
                name.append(lastName);
            }
            if (name.length() > 0) return name.toString();
        }
        // Fallback to ORG (Organization) property
        if (vcard.getOrganization() != null && !vcard.getOrganization().getValues().isEmpty()) {
            return vcard.getOrganization().getValues().get(0);
        }
        return null;
    }
    
 // Helper method to sanitize file name by replacing invalid characters
    private String sanitizeFileName(String name) {
        // Replace invalid file name characters with underscore
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    // Helper method to generate unique file path if file already exists
    private String generateUniqueFilePath(String outputPath, String contactName) {
        String basePath = outputPath + File.separator + contactName;
        String filePath = basePath + ".vcf";
        int counter = 1;
        while (new File(filePath).exists()) {
            filePath = basePath + "_" + counter + ".vcf";
            counter++;
        }
        return filePath;
    }
}
