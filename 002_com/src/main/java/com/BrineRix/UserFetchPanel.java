/*
 * A modal Swing dialog that lists Microsoft 365 users in a checkbox table, filled either from
 * Microsoft Graph or from a CSV of names, checks each listed user's mailbox access, and passes the
 * checked, allowed users on to the main frame. initializeUI builds the widgets and listeners and
 * ends by calling autoFetchUsers. Both autoFetchUsers and importCSV run fetchAllUsers (display
 * name to UPN) on a worker thread, build a fresh table model, and swap it in on the event thread.
 * A second thread then calls checkUserSendPermission row by row and writes Allowed or Denied into
 * column 4. Two static fields are shared: STOP, which the Stop button sets and the auto-fetch
 * loops poll, and selectedUsers, which the Next button fills.
 */
package com.BrineRix;

import app.LoginGsuiteUserTable;

import com.main.MainFrame;
import com.microsoft.graph.models.User;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.UserCollectionPage;
import com.opencsv.CSVReader;
import com.util.UtilityClass;

import components.GradientButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import okhttp3.Request;

/**
 * The dialog is modal, so it blocks its parent frame until it is disposed. Its two static fields
 * outlive the instance and are shared with any other dialog of this class.
 */
public class UserFetchPanel extends JDialog {

	
    /**
     * Next clears and refills this list each time it is clicked. Only rows that are checked and
     * marked Allowed are added.
     */
    public static List<UserInfo> selectedUsers = new ArrayList<>();
	private JTable table;
    /**
     * The Stop button writes this flag on the event thread and the fetch and validation loops read
     * it on worker threads, which is why it is volatile. Only autoFetchUsers resets it to false,
     * and only the auto-fetch loops check it.
     */
    public static volatile boolean STOP = false;
    private JRadioButton autoFetchRadio, csvRadio;
    private JTextField textField;
    private GradientButton btnImportCsv;
    private JProgressBar progressBar;
    private JTextField searchField;
    private JLabel lblSearch,lblTotalUsers;
    private JCheckBox headerCheckBox;
    /**
     * Set while a header click rewrites every checkbox. The model listener uses it to skip one
     * recount per changed row.
     */
    private volatile boolean isSelectAllChanging = false;
    private GradientButton nextBtn;
    private TableRowSorter<DefaultTableModel> sorter;
    /**
     * The same set object is handed to every CombinedRenderer created here, so a new renderer sees
     * the same contents as the old one.
     */
    private Set<Integer> boldRows = new HashSet<>();
    private CombinedRenderer combinedRenderer;
    private String searchText = null;
    public JButton btnStop;
	
	/**
	 * The dialog is modal on the given frame. The Graph client is passed through to every fetch
	 * and validation call.
	 */
	public UserFetchPanel(JFrame parent, GraphServiceClient<Request> graphClient, String adminEmail) {
	    super(parent, true); // true = modal
	    // initializeUI ends by starting an auto-fetch, so loading begins before the caller shows
	    // the dialog.
	    initializeUI(graphClient);
	}

	private void initializeUI(GraphServiceClient<Request> graphClient) {
		
		// Main setup
		setTitle("User Management");
		setSize(800, 460);
		setLocationRelativeTo(null);
		setResizable(false);
		UserFetchPanel yourFrame=this;
		// Closing the dialog disposes it instead of hiding it, so a new instance is needed to show
		// it again.
		yourFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		yourFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                  
                    // Closing only logs a message. Worker threads already started keep running
                    // after dispose.
                    System.out.println("\ud83e\uddf9 Frame closing via \u274c \u2014 resources released and UI reset.");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
		// The null layout means every child is placed by its own setBounds call, and nothing moves
		// when the dialog size changes.
		getContentPane().setLayout(null);
		// Grouping the two radios makes them mutually exclusive, so selecting CSV Import deselects
		// auto-fetch.
		ButtonGroup group = new ButtonGroup();

		// Create main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(SystemColor.text);
		mainPanel.setBounds(0, 0, 780, 430);
		getContentPane().add(mainPanel);
		mainPanel.setLayout(null);

		// ==== Radio: Auto Fetch ====
		autoFetchRadio = new JRadioButton("Automatic Fetch Users from Admin ID");
		autoFetchRadio.setBackground(SystemColor.text);
		autoFetchRadio.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		autoFetchRadio.setBounds(25, 20, 260, 23);
		autoFetchRadio.setSelected(true);
		mainPanel.add(autoFetchRadio);
		group.add(autoFetchRadio);

		// ==== Radio: CSV Import ====
		csvRadio = new JRadioButton("CSV Import");
		csvRadio.setBackground(SystemColor.text);
		csvRadio.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		csvRadio.setBounds(458, 20, 120, 23);
		mainPanel.add(csvRadio);
		group.add(csvRadio);
		
		//=== LABEL ===//
		lblSearch  = new JLabel("Search User:");
		lblSearch.setFont(new Font("Segoe UI", Font.PLAIN, 13));
		lblSearch.setBounds(25, 60, 100, 25);
		mainPanel.add(lblSearch);

		//==== SEARCH FIELD ===//
		searchField = new JTextField();
		searchField.setBounds(120, 60, 150, 25);
		mainPanel.add(searchField);
		// ==== File Path Field ====
		textField = new JTextField();
		textField.setBounds(360, 60, 210, 25);
		mainPanel.add(textField);
		// This field shows the path of the chosen CSV. It stays hidden until importCSV makes it
		// visible.
		textField.setVisible(false);

		// ==== Import Button ====
		btnImportCsv = new GradientButton("Import CSV");
		btnImportCsv.setBounds(637, 63, 100, 25);
		UtilityClass.applyStyledButtonProperties(btnImportCsv);
		btnImportCsv.setPreferredSize(new Dimension(100, 28));
		mainPanel.add(btnImportCsv);
		// The button only becomes visible when the CSV radio is selected.
		btnImportCsv.setVisible(false);
		// ==== Sample CSV Button ====
		GradientButton btnSampleCsv  = new GradientButton("Sample CSV");
		btnSampleCsv.setBounds(637, 35, 100, 25);
		btnSampleCsv.setPreferredSize(new Dimension(100, 28));
		UtilityClass.applyStyledButtonProperties(btnSampleCsv);
		btnSampleCsv.setVisible(false);
		mainPanel.add(btnSampleCsv);
        btnSampleCsv.addActionListener(e -> {
                try {
                   
                    // Step 1: Instead of File, load CSV inside JAR
                	InputStream inputStream = getClass().getResourceAsStream("/DEMO_USER.csv");
                    if (inputStream == null) {
                        JOptionPane.showMessageDialog(mainPanel, "Demo CSV not found in project resources!", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Step 2: Ask user where to save
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setDialogTitle("Save Sample CSV");
                    // This only pre-fills the file name. The user can still choose any name and
                    // folder.
                    fileChooser.setSelectedFile(new File("demo.csv")); // default name

                    int userSelection = fileChooser.showSaveDialog(mainPanel);

                    if (userSelection == JFileChooser.APPROVE_OPTION) {
                        File destFile = fileChooser.getSelectedFile();

                        // Step 3: Copy from inputStream -> destFile
                        try (OutputStream out = new FileOutputStream(destFile)) {
                            // The copy moves at most 1024 bytes per pass. A 2500-byte resource is
                            // written as 1024, 1024 and 452 bytes, and then read returns -1.
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                out.write(buffer, 0, bytesRead);
                            }
                        }

                        JOptionPane.showMessageDialog(mainPanel, "Sample CSV downloaded successfully:\n" + destFile.getAbsolutePath(), "Success", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(mainPanel, "Failed to download sample CSV:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            });

		// ==== Table Setup ====
		DefaultTableModel model = createModel(new String[]{"Select", "Name", "User ID", "Mailbox Type", "Validation"});
		table = new JTable(model);
		table.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		table.setRowHeight(22);
		table.setShowGrid(true);
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.setBorder(new RoundedBorder(20,new Color(192, 192, 192),2));

		JTableHeader header = table.getTableHeader();
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		headerCheckBox = new JCheckBox("Select All");
		headerCheckBox.setFont(headerCheckBox.getFont().deriveFont(Font.BOLD));
		// The header starts ticked because every fetched row is added already checked.
		headerCheckBox.setSelected(true);
		// ---------- Spinner Control ----------
		progressBar = new JProgressBar();
		progressBar.setLocation(197, 391);
		progressBar.setSize(189,20);
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		// The text is only drawn because setStringPainted(true) is called below.
		progressBar.setString("Loading... Please wait");
		progressBar.setStringPainted(true);
		// Under the panel's null layout the BorderLayout constraint has no effect. The position
		// comes from setLocation and setSize.
		mainPanel.add(progressBar, BorderLayout.NORTH);

		// ==== Scroll Pane ====
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBounds(20, 110, 750, 270);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(new RoundedBorder(20,new Color(192, 192, 192),2));
		mainPanel.add(scrollPane);

		btnStop = new JButton("Stop");
		btnStop.setBounds(473, 391, 89, 20);
		UtilityClass.applyStyledButtonProperties(btnStop);
		btnStop.setVisible(false);
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 // Setting the flag does not interrupt anything. Loops see it only when they next
				 // check it between rows.
				 STOP = true;
			}
		});
		mainPanel.add(btnStop);

		lblTotalUsers = new JLabel("Total Users: 0");
		lblTotalUsers.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblTotalUsers.setBounds(30, 385, 129, 25);
		mainPanel.add(lblTotalUsers);

		nextBtn = new GradientButton("Next");
		nextBtn.setToolTipText("click here to next process");
		UtilityClass.applyStyledButtonProperties(nextBtn);
		nextBtn.setBounds(664, 390, 89, 23);
		nextBtn.setVisible(true);
		// Next stays disabled until a validation pass finishes and enables it.
		nextBtn.setEnabled(false);
		mainPanel.add(nextBtn);
		nextBtn.addActionListener(e -> {
		    // The list is cleared first so that rows picked in an earlier click do not pile up.
		    selectedUsers.clear();

		    DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		    // Index 4 matches the Validation column in every model built here.
		    int validationColIndex = 4; // Validation column index in your table (0-based)

		    // Loop through all rows and add only checked users with validation = "Allowed"
		    for (int row = 0; row < tableModel.getRowCount(); row++) {
		        // Rows are read from the model and not from the view, so rows hidden by the search
		        // filter are still included if they are checked.
		        Boolean isSelected = (Boolean) tableModel.getValueAt(row, 0); // checkbox column
		        String validationStatus = tableModel.getValueAt(row, validationColIndex).toString();

		        // Rows still showing Checking... or Denied are skipped. For example, a checked row
		        // marked Denied is left out, and so is an unchecked row marked Allowed.
		        if (isSelected != null && isSelected && validationStatus.equalsIgnoreCase("Allowed")) {
		            String name = tableModel.getValueAt(row, 1).toString();
		            String userId = tableModel.getValueAt(row, 2).toString();
		            String mailboxType = tableModel.getValueAt(row, 3).toString();

		            selectedUsers.add(new UserInfo(name, userId, mailboxType));
		        }
		    }

		    // This is shown when nothing qualifies, which includes the case where every row is
		    // still being validated.
		    if (selectedUsers.isEmpty()) {
		        JOptionPane.showMessageDialog(mainPanel,
		            "Please select at least one validated user with permission (Allowed).",
		            "Permission Required", JOptionPane.WARNING_MESSAGE);
		        return;
		    }

		    // Debug print - see what got selected
		    selectedUsers.forEach(u -> System.out.println("Selected: " + u.userId));

		    // Show next panel
		    Container parent = getParent();
		    // The walk climbs the AWT parent chain from this dialog until it reaches a MainFrame,
		    // or null if there is none.
		    while (parent != null && !(parent instanceof MainFrame)) {
		        parent = parent.getParent();
		    }

		    if (parent instanceof MainFrame mainFrame) {
		        // The panel switch goes through static members of MainFrame, so the local
		        // mainFrame binding is not used.
		        SwingUtilities.invokeLater(() -> {
		            MainFrame.componentEnable();
		            JPanel cardPanel = MainFrame.card_1_1;
		            CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
		            cardLayout.show(cardPanel, "filterSetting_Panel");
		            // The shared static flag is cleared as part of the same switch to the filter
		            // settings card.
		            LoginGsuiteUserTable.changePanel_3 = false;
		        });
		    } else {
		        System.err.println("\u274c Error: Could not find MainFrame parent to switch panels!");
		    }

		    // Close only this dialog
		    dispose();
		});


        // This listener turns a click on the first header column into a tick or untick of every
        // row.
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int col = table.columnAtPoint(e.getPoint());
                // columnAtPoint returns a view index. Because column reordering is disabled, index
                // 0 is always the checkbox column.
                if (col == 0 && table.getRowCount() > 0) {
                    boolean newValue = !headerCheckBox.isSelected();
                    headerCheckBox.setSelected(newValue);

                    // Without this guard the model listener would recount every row once per
                    // changed row.
                    isSelectAllChanging = true;
                    for (int i = 0; i < table.getRowCount(); i++) {
                        // setValueAt on the table uses view rows, so while a search filter is
                        // active only the visible rows are changed.
                        table.setValueAt(newValue, i, 0);
                    }
                    isSelectAllChanging = false;

                    // The checkbox is drawn by the header renderer, so the header must be
                    // repainted to show its new state.
                    table.getTableHeader().repaint();
                }
            }
        });
        // Listen for table changes (checkbox updates etc.)
        table.getModel().addTableModelListener(e -> {
            // Bulk changes from the header click are skipped. The header state was already set
            // directly.
            if (isSelectAllChanging) return;

            // The model listener is registered on the initial model object. Later models set by
            // the fetch paths get no listener from this code.
            int total = table.getRowCount();
            int selectedCount = 0;
            for (int i = 0; i < total; i++) {
                Object val = table.getValueAt(i, 0);
                if (val instanceof Boolean && (Boolean) val) {
                    selectedCount++;
                }
            }

            // The header shows ticked when at least one row is ticked. For example, 3 ticked out
            // of 5 leaves it ticked, and 0 out of 5 clears it.
            headerCheckBox.setSelected(selectedCount > 0);
            // getRowCount here counts view rows, so an active filter lowers the total shown.
            lblTotalUsers.setText("Total Users: " + total);
        });

        // Column widths are recomputed whenever the scroll pane changes size.
        scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resizeColumnsToFitContent(table);
            }
        });

        // --- Search UI & combined renderer (search + wrap) setup ---

        // map of searchable columns -> column index (change mapping if different)
        Map<String, Integer> columnMap = new HashMap<>();
        // All three keys map to column 1, the name column, so the same key works with both the
        // auto-fetch and the CSV header names.
        columnMap.put("Name", 1);
        columnMap.put("Name/UPN", 1);
        columnMap.put("Username", 1);

        // default selected column
        final String[] selectedColumn = {"Name"};

        // initialize shared sorter & renderer
        sorter = new TableRowSorter<>((DefaultTableModel) table.getModel());
        // This sorter is replaced by a new one each time a fetch installs a new model.
        table.setRowSorter(sorter);

        // disable column sorting
        for (int i = 0; i < table.getColumnCount(); i++) sorter.setSortable(i, false);

        // create combined renderer and attach to columns (done after table model created)
        combinedRenderer = new CombinedRenderer(boldRows);
        // This first renderer is attached to every column, including the checkbox column. The
        // fetch paths later reassign renderers from column 1 onward.
        for (int i = 0; i < table.getColumnCount(); i++)
            table.getColumnModel().getColumn(i).setCellRenderer(combinedRenderer);

        // live filter runnable
        Runnable updateFilter = () -> {
            // Both fields are set before this runnable can run. The guard only covers calls made
            // while they are still unset.
            if (sorter == null || searchField == null) return;
            String txt = searchField.getText().trim();
            String currentCol = selectedColumn[0];
            // selectedColumn holds "Name" and nothing in this code changes it, so the lookup gives
            // column 1.
            Integer columnIndex = columnMap.get(currentCol);

            if (txt.isEmpty()) {
                sorter.setRowFilter(null); // remove filter
            } else {
                if (columnIndex != null) {
                    // Pattern.quote makes the typed text literal, and (?i) makes the match
                    // case-insensitive. For example, "a.b" matches only the text a.b, in any case,
                    // inside the name column.
                    sorter.setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(txt), columnIndex));
                } else {
                    sorter.setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(txt)));
                }
            }

            // update searchText on renderer (column-specific highlight)
            if (combinedRenderer != null) {
                // Passing -1 tells the renderer the match is not tied to one column.
                combinedRenderer.setSearchText(txt, columnIndex != null ? columnIndex.intValue() : -1);
            }

            // update visible row count label
            int visibleCount = table.getRowCount();
            // After filtering, getRowCount returns only the rows that pass the filter. For
            // example, 40 users with 3 matching shows 3.
            lblTotalUsers.setText("Total Users (Filtered): " + visibleCount);

            table.repaint();
        };

        // attach document listener for live search
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            // Insert and remove events cover both typing and deleting. changedUpdate only reports
            // attribute changes, which a plain text field does not produce.
            @Override
            public void insertUpdate(DocumentEvent e) { updateFilter.run(); }
            @Override
            public void removeUpdate(DocumentEvent e) { updateFilter.run(); }
            @Override
            public void changedUpdate(DocumentEvent e) { /* not needed */ }
        });

        

        // --- Radio / listeners for mode switching ---

        csvRadio.addActionListener(e -> {
        	// CSV mode hides the search controls and empties the table until a file is imported.
        	btnSampleCsv.setVisible(true);
        	lblSearch.setVisible(false);
            searchField.setVisible(false);
            progressBar.setVisible(false);
            btnImportCsv.setVisible(true);
            headerCheckBox.setSelected(false);
            clearTable();
        });

        // Switching back to auto mode resets the UI and starts a new fetch from Graph.
        autoFetchRadio.addActionListener(e -> {
        	btnSampleCsv.setVisible(false);
        	lblSearch.setVisible(true);
            searchField.setVisible(true);
            textField.setVisible(false);
            btnImportCsv.setVisible(false);
            progressBar.setVisible(false);
            headerCheckBox.setSelected(true);
            clearTable();
            autoFetchUsers(graphClient);
        });

        // import button action
        btnImportCsv.addActionListener(e -> importCSV(graphClient));

        // initial auto-fetch
        autoFetchUsers(graphClient);
    }

    /**
     * Setting the row count to 0 on the current model fires a change event, so any listener on
     * that model recounts to zero.
     */
    private void clearTable() {
    	DefaultTableModel model = (DefaultTableModel) table.getModel();
    	nextBtn.setEnabled(false);
    	model.setRowCount(0);
    	lblTotalUsers.setText("Total Users: 0");
        }


	/**
	 * Only column 0 reports Boolean, so the default renderer and editor draw it as a checkbox.
	 * Every other cell is read-only text.
	 */
	private DefaultTableModel createModel(String[] columnNames) {
		return new DefaultTableModel(null, columnNames) {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnIndex == 0 ? Boolean.class : String.class;
			}
			@Override
			public boolean isCellEditable(int row, int column) { return column == 0; }
		};
	}

	/**
	 * setModel makes JTable rebuild its columns from the new model, which drops any header
	 * renderer. Each fetch path therefore calls this again after swapping the model.
	 */
	private void applyHeaderRenderer() {
		try {
			if (table.getColumnCount() > 0) {
				// The same headerCheckBox component is returned for every header paint, so its
				// selected state is what the header shows.
				table.getColumnModel().getColumn(0).setHeaderRenderer((tbl, value, isSelected, hasFocus, row, col) -> {
					headerCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
					headerCheckBox.setOpaque(true);
					headerCheckBox.setBackground(Color.WHITE);
					return headerCheckBox;
				});
			}
		} catch (Exception ex) {
			System.err.println("[WARN] applyHeaderRenderer failed: " + ex.getMessage());
		}
	}


	private void autoFetchUsers(GraphServiceClient<Request> client) {
	    // Without a client the table is reset to an empty model and no thread is started.
	    if (client == null) {
	        System.err.println("[WARN] Graph client is null; skipping auto-fetch.");
	        SwingUtilities.invokeLater(() -> {
	            table.setModel(createModel(new String[]{"Select", "Name", "USER Id", "Mailbox Type", "Validation"}));
	            applyHeaderRenderer();
	            resizeColumnsToFitContent(table);
	        });
	        return;
	    }

	    // Network calls run off the event thread. All table and widget updates are posted back
	    // through invokeLater.
	    new Thread(() -> {
	        try {
	            // show progress (first step: fetching users)
	            SwingUtilities.invokeLater(() -> {
	                 // This reset is queued on the event thread, so it takes effect only once the
	                 // event thread runs it.
	                 STOP = false ;
	                progressBar.setString("Fetching users... Please wait");
	                progressBar.setVisible(true);
	                btnStop.setVisible(true);
	                nextBtn.setEnabled(false);
	            });

	            // Fetch all users from Graph
	            Map<String, String> userMap = fetchAllUsers(client);
	            // Build model and populate rows. Use Boolean checkbox for col0, "Checking..." until validated.
	            DefaultTableModel model = createModel(new String[]{"Select", "Name", "USER Id", "Mailbox Type", "Validation"});
	            int addedCount = 0;
	            // LinkedHashMap iteration keeps the order in which Graph returned the users.
	            for (Map.Entry<String, String> entry : userMap.entrySet()) {
	            	// A stop leaves only the rows added so far. The validation thread below still
	            	// starts on those rows.
	            	if(STOP) {
	            		btnStop.setVisible(false);
	            		break;
            		}
	              // The map value is the UPN and the key is the display name.
	              String upn = entry.getValue();

	                // skip guest/external accounts
	                if (upn == null || upn.contains("#EXT#")) continue;

	                // Checkbox = true by default, Validation = "Checking..."
	                // final model row: select | name | userId | mailboxType | 'Checking...'
	                model.addRow(new Object[]{Boolean.TRUE, entry.getKey(), upn, "Mailbox", "Checking..."});
	                // Guests whose UPN contains #EXT# are not counted. For example, 10 users with
	                // 2 guests gives a total of 8.
	                addedCount++;
	            }

	            // This is copied to a final local so the lambda below can read it.
	            final int totalUsers = addedCount;

	            // Set model into table & apply renderers on EDT
	            SwingUtilities.invokeLater(() -> {
	                // The model is filled off the event thread while it is not yet attached to any
	                // table, and only then installed here.
	                table.setModel(model);
	                applyHeaderRenderer(); // sets header checkbox UI for col 0

	                // create and attach sorter for main table only (so CSV table remains independent)
	                sorter = new TableRowSorter<>(model);
	                // The new sorter starts with no row filter, so any text left in the search box
	                // is not applied until it is edited again.
	                table.setRowSorter(sorter);

	                // disable sorting on all columns
	                for (int i = 0; i < table.getColumnCount(); i++) sorter.setSortable(i, false);

	                // create combined renderer ONCE and assign to all columns except the checkbox (0)
	                combinedRenderer = new CombinedRenderer(boldRows);
	                // The loop starts at 1 so the checkbox column keeps the default Boolean
	                // renderer.
	                for (int i = 1; i < table.getColumnCount(); i++) {
	                    table.getColumnModel().getColumn(i).setCellRenderer(combinedRenderer);
	                }

	                // assign validation renderer to last column (index 4)
	                table.getColumnModel().getColumn(4).setCellRenderer(new ValidationCellRenderer());

	                // keep column widths tidy
	                resizeColumnsToFitContent(table);

	                // show total users and switch progress hint to validating step
	                lblTotalUsers.setText("Total Users: " + totalUsers);
	                progressBar.setString("Validating Users...");
	            });

	            // Background thread: check permissions and update each row quickly
	            new Thread(() -> {
	                // Rows are checked one at a time. Each check is a separate Graph call, so the
	                // total time grows with the number of users.
	                for (int row = 0; row < model.getRowCount(); row++) {
		        	if(STOP) {
		        		btnStop.setVisible(false);
		        		break;
	        		}
	                    // column 2 contains userId (unchanged mapping)
                    String userId = (String) model.getValueAt(row, 2);

                    // check send permission
                    boolean canSend = checkUserSendPermission(client, userId);

                    // This captures the result in final locals for the event-thread lambda.
                    final String status = canSend ? "Allowed" : "Denied";
                    final int r = row;
                    SwingUtilities.invokeLater(() -> {
                        // safe check: model could have been replaced (e.g. user imported file), then stop updating
                        if (table.getModel() != model) return;
                        // The update is skipped when another load has replaced the model or the
                        // row no longer exists.
                        if (r < model.getRowCount() && model.getColumnCount() > 4) {
                            // update the Validation column (4)
                            model.setValueAt(status, r, 4);
                        }
                    });
                }

                // finalize UI: hide progressbar, keep titled text, enable next button
                SwingUtilities.invokeLater(() -> {
                    // This also runs after a stop. Rows left at Checking... are then ignored by
                    // Next because they are not Allowed.
                    progressBar.setVisible(false);
                    btnStop.setVisible(false);
                    progressBar.setString("Done");
                    nextBtn.setEnabled(true);
                });
            }).start();

        } catch (Exception ex) {
            // A failure in fetchAllUsers lands here. The Stop button and the Next state are left
            // as they were.
            ex.printStackTrace();
            SwingUtilities.invokeLater(() -> {
                progressBar.setVisible(false);
                JOptionPane.showMessageDialog(UserFetchPanel.this, "Failed to fetch users: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            });
        }
    }).start();
}

	/**
	 * The unit is picked from the base-1024 logarithm. For example, 1536 bytes gives log1024 ≈
	 * 1.06, truncated to 1, so 1536/1024 is shown as "1.50 KB". A value of 0 or less returns "0
	 * B".
	 */
	private String formatSize(long bytes) {
		if (bytes <= 0) return "0 B";
		final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
		return String.format("%.2f %s", bytes / Math.pow(1024, digitGroups), units[digitGroups]);
	}

	/**
	 * Access is probed by requesting the user's first mail folder. Any exception, including
	 * network or throttling errors, is reported as no access.
	 */
	private boolean checkUserSendPermission(GraphServiceClient<Request> client, String userId) {
	    try {
	        client.users(userId)
	              .mailFolders()
	              .buildRequest()
	              .top(1)
	              .get();

	        return true; // call succeeded -> allowed
	    } catch (Exception e) {
	        // Any exception -> treat as not allowed
	        return false;
	    }
	}

	private void importCSV(GraphServiceClient<Request> client) {
		// The chooser opens in the user's Desktop folder. Only .csv files are offered because the
		// accept-all filter is turned off.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.home") + File.separator + "Desktop");
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileNameExtensionFilter("CSV File", "csv"));
		// These controls become visible before the chooser opens, so they stay shown even if the
		// chooser is cancelled.
		searchField.setVisible(true);
		textField.setVisible(true);
		lblSearch.setVisible(true);
		headerCheckBox.setSelected(true);
		if (chooser.showOpenDialog(UserFetchPanel.this) != JFileChooser.APPROVE_OPTION) return;
	
		File file = chooser.getSelectedFile();
		// A missing file stops the import before any thread is started.
		if (!file.exists()) { JOptionPane.showMessageDialog(UserFetchPanel.this, "File doesn't exist!", "Error", JOptionPane.ERROR_MESSAGE); return; }
		textField.setText(file.getAbsolutePath());
	
		new Thread(() -> {
		    // The reader is closed when the worker finishes reading or fails, through
		    // try-with-resources.
		    try (CSVReader reader = new CSVReader(new FileReader(file))) {
		    	 SwingUtilities.invokeLater(() -> {
		    		    progressBar.setString("Loading CSV... Please wait");
		    		    progressBar.setIndeterminate(true);
		    		    progressBar.setVisible(true);
		    		    nextBtn.setEnabled(false);
		    		});
		        String[] nextLine;
		        HashSet<String> csvUsersSet = new HashSet<>();
		        int rowNum = 0;
	
		        while ((nextLine = reader.readNext()) != null) {
		            rowNum++;
		            // The first row is always treated as a header and skipped, whatever it
		            // contains.
		            if (rowNum == 1) continue; // Header skip

		            // Only the first column is read, and blank cells are dropped. Collecting into
		            // the set removes duplicates.
		            if (nextLine.length > 0 && !nextLine[0].trim().isEmpty()) {
		                csvUsersSet.add(nextLine[0].trim());
		            }
		        }

		        if (csvUsersSet.isEmpty()) {
		            SwingUtilities.invokeLater(() -> {
		                progressBar.setVisible(false);
		                JOptionPane.showMessageDialog(
		                        UserFetchPanel.this,
		                        "No valid users found in the CSV file.",
		                        "User Not Found",
		                        JOptionPane.WARNING_MESSAGE
		                );
		            });
		            return;
		        }

		        // FETCH ALL USERS FROM MICROSOFT
		        SwingUtilities.invokeLater(() -> progressBar.setString("Fetching Microsoft 365 users..."));

		        // The full user list is fetched again for every import so that CSV entries can be
		        // matched against it.
		        Map<String, String> userMap = fetchAllUsers(client); // Existing API fetch

		        HashSet<String> csvUpns = new HashSet<>();
	
		        // CONVERT CSV NAMES TO UPNs (match display names with API data)
		        for (String csvEntry : csvUsersSet) {
		            // A display name is converted to its UPN. Anything not found as a name is kept
		            // as it is. For example, "Jane Doe" becomes her UPN, while an entry that is
		            // already a UPN stays unchanged.
		            String upn = userMap.getOrDefault(csvEntry, csvEntry); // fallback if already UPN
		            csvUpns.add(upn);
		        }

		        // MATCH & REMOVE NON-EXISTING USERS
		        HashSet<String> matchedUsers = new HashSet<>();
		        for (String upn : csvUpns) {
		            if (upn != null && !upn.contains("#EXT#")) {
		                // containsValue scans the whole map for each entry. Entries matching no
		                // tenant UPN are dropped here.
		                if (userMap.containsValue(upn)) { // Check exists in Microsoft tenant
		                    matchedUsers.add(upn);
		                }
		            }
		        }

		        // This is reached when no CSV entry matched a tenant user.
		        if (matchedUsers.isEmpty()) {
		            SwingUtilities.invokeLater(() -> {
		                progressBar.setVisible(false);
		                JOptionPane.showMessageDialog(
		                        UserFetchPanel.this,
		                        "No matching users found in Microsoft 365 for the provided CSV entries.",
		                        "User Not Found",
		                        JOptionPane.WARNING_MESSAGE
		                );
		            });
		            return;
		        }

		        // UPDATE TABLE WITH VALID USERS ONLY
		        SwingUtilities.invokeLater(() -> progressBar.setString("Building user table..."));

		        // The header names differ from the auto-fetch model but keep the same column
		        // positions, so index 4 is still Validation.
		        DefaultTableModel finalModel = createModel(new String[]{"Select", "Username", "UPN", "Mailbox", "Validation"});
		        for (String upn : matchedUsers) {
		            // This is a reverse lookup from UPN to the first display name that maps to it,
		            // falling back to the UPN itself.
		            String displayName = userMap.entrySet().stream()
		                    .filter(e -> e.getValue().equals(upn))
		                    .map(Map.Entry::getKey)
		                    .findFirst()
		                    .orElse(upn);

		            // Boolean.TRUE ensures the checkbox is checked by default
		            finalModel.addRow(new Object[]{Boolean.TRUE, displayName, upn, "Mailbox", "Checking..."});
		        }

		        SwingUtilities.invokeLater(() -> {
		            table.setModel(finalModel);
		            applyHeaderRenderer();
		            // The Boolean renderer and editor are set explicitly so that column 0 keeps
		            // working as a checkbox.
		            table.getColumnModel().getColumn(0).setCellRenderer(table.getDefaultRenderer(Boolean.class));
		            table.getColumnModel().getColumn(0).setCellEditor(table.getDefaultEditor(Boolean.class));
		            sorter = new TableRowSorter<>(finalModel);
		            table.setRowSorter(sorter);

		            for (int i = 0; i < table.getColumnCount(); i++) sorter.setSortable(i, false);

		            combinedRenderer = new CombinedRenderer(boldRows);
		            for (int i = 1; i < table.getColumnCount(); i++) {
		                table.getColumnModel().getColumn(i).setCellRenderer(combinedRenderer);
		            }

		            // This overrides the combined renderer just set on column 4.
		            table.getColumnModel().getColumn(4).setCellRenderer(new ValidationCellRenderer());
		            resizeColumnsToFitContent(table);
		            // The total is the count of matched tenant users, not the number of CSV lines.
		            lblTotalUsers.setText(" Total Users : " + matchedUsers.size());
		            progressBar.setString("Validating Users...");
		        });
		        // This loop does not check STOP, and the Stop button is not shown on this path, so
		        // validation always runs to the end.
		        new Thread(() -> {
		            for (int row = 0; row < finalModel.getRowCount(); row++) {
		                String userId = (String) finalModel.getValueAt(row, 2); // UPN column
	
		                boolean canSend = checkUserSendPermission(client, userId);
		                String status = canSend ? "Allowed" : "Denied";
		                final int r = row;
	
		                SwingUtilities.invokeLater(() -> {
		                    // Results are only written when this model is still installed and the
		                    // row still exists.
		                    if (table.getModel() == finalModel && r < finalModel.getRowCount()) {
		                        finalModel.setValueAt(status, r, 4); // Validation column
		                    }
		                });
		            }

		            // Next is enabled once every row has been checked.
		            SwingUtilities.invokeLater(() -> {
		                progressBar.setVisible(false);
		                progressBar.setString("Done");
		                nextBtn.setEnabled(true);
		            });
	
		        }).start();

		    } catch (Exception ex) {
		        ex.printStackTrace();
		        SwingUtilities.invokeLater(() -> {
		            progressBar.setVisible(false);
		            String msg = ex.getMessage();
		            // When an exception has no message, a generic text is shown instead.
		            if (msg == null || msg.isEmpty()) msg = "Failed to load CSV (see console).";
		            JOptionPane.showMessageDialog(UserFetchPanel.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
		        });
		    }
		}).start();
	}



	/**
	 * The column width is the largest preferred width of the header and every cell, plus padding.
	 * This is called after every model swap and resize.
	 */
	public void resizeColumnsToFitContent(JTable table) {
	    final int MIN_WIDTH = 50;   // smallest width
	    final int MAX_WIDTH = 500;   // biggest width
	    final int PADDING  = 20;    // extra space for padding

	    TableColumnModel columnModel = table.getColumnModel();
	    int totalColumnWidth = 0;

	    for (int column = 0; column < table.getColumnCount(); column++) {
	        int width = MIN_WIDTH;

	        TableColumn tableColumn = columnModel.getColumn(column);

	        // HEADER width
	        TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
	        // Columns without their own header renderer are measured with the table header's
	        // default renderer.
	        if (headerRenderer == null) {
	            headerRenderer = table.getTableHeader().getDefaultRenderer();
	        }
	        Component headerComp = headerRenderer.getTableCellRendererComponent(
	                table, tableColumn.getHeaderValue(), false, false, 0, column);
	        width = Math.max(width, headerComp.getPreferredSize().width);

	        // CELL width
	        for (int row = 0; row < table.getRowCount(); row++) {
	            TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
	            // prepareRenderer builds the cell exactly as it would be painted, so the measured
	            // width reflects the real value and font.
	            Component c = table.prepareRenderer(cellRenderer, row, column);
	            width = Math.max(width, c.getPreferredSize().width);
	        }

	        // Add padding
	        width += PADDING;

	        // Clamp between MIN and MAX
	        width = Math.min(width, MAX_WIDTH);

	        // Widths start from MIN_WIDTH and are capped after padding. Content of 30 gives 50 +
	        // 20 = 70, and content of 600 gives 620, capped to 500.
	        tableColumn.setPreferredWidth(width);
	        totalColumnWidth += width;
	    }

	    // Adjust the table auto-resize mode based on total column width
	    int viewportWidth = table.getParent().getWidth();
	    // The parent is the scroll pane's viewport. Columns are stretched to fill it when they
	    // fit; otherwise automatic resizing is turned off so a horizontal scrollbar can appear.
	    if (totalColumnWidth <= viewportWidth) {
	        // fit to viewport
	        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	    } else {
	        // let horizontal scrollbar appear
	        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    }

	    // revalidate and repaint apply the new preferred widths straight away.
	    table.revalidate();
	    table.repaint();
	}

	/**
	 * The map is keyed by trimmed display name. When two users share a name, the later one
	 * overwrites the earlier one, and users missing either field are skipped.
	 */
	private Map<String, String> fetchAllUsers(GraphServiceClient<Request> client) throws Exception {
	    Map<String, String> userMap = new LinkedHashMap<>(); // preserves order

	    // If client is null, return empty map
	    if (client == null) return userMap;

	    // This is the first page request. Any Graph error propagates to the caller.
	    UserCollectionPage usersPage = client.users().buildRequest().get();

	    // The loop ends when there is no next page.
	    while (usersPage != null && usersPage.getCurrentPage() != null) {
	        for (User user : usersPage.getCurrentPage()) {
	            if (user.displayName != null && user.userPrincipalName != null) {
	                userMap.put(user.displayName.trim(), user.userPrincipalName.trim());
	            }
	        }
	        // Each following page is requested through the nextLink builder until getNextPage
	        // returns null.
	        usersPage = usersPage.getNextPage() != null ? usersPage.getNextPage().buildRequest().get() : null;
	    }

	    return userMap;
	}
}
