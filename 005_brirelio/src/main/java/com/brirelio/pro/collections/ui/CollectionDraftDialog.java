package com.brirelio.pro.collections.ui;

import com.formdev.flatlaf.util.UIScale;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.model.dd.SequenceType;
import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.imports.AmountImportLine;
import com.brirelio.pro.collections.imports.AmountImportTemplate;
import com.brirelio.pro.collections.imports.CustomerImportTable;
import com.brirelio.pro.collections.model.CollectionBatch;
import com.brirelio.pro.collections.model.CollectionsWorkspace;
import com.brirelio.pro.collections.repeat.RepeatPlan;
import com.brirelio.pro.format.RepeatedBatchName;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.custom.FlatDatePickerField;
import com.brirelio.view.custom.Links;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * <p>The editor of one draft collection batch: a new draft, an existing draft, or a new draft
 * repeated from an earlier batch. The window is document-modal and fitted to the screen (see
 * {@link ScreenFit}).</p>
 *
 * <ul>
 *   <li>the lines table takes the leftover height and scrolls within itself;</li>
 *   <li>each column's preferred width never drops below its header text;</li>
 *   <li>closing with unsaved changes asks for confirmation.</li>
 * </ul>
 */
final class CollectionDraftDialog extends JDialog {

    /** The minimum height of the lines table. */
    private static final int TABLE_HEIGHT = 200;

    private final CollectionsWorkspaceService service;
    private final CollectionsPanel panel;
    private final String creditorProfileId;
    private final CollectionBatch existing;
    private final RepeatPlan repeat;
    private final String repeatIntro;
    private final DraftLinesTableModel lines;
    private final JTextField name = new JTextField(24);
    private final FlatDatePickerField collectionDate;
    private final JComboBox<DirectDebitScheme> scheme = new JComboBox<>(DirectDebitScheme.values());
    private final JComboBox<DirectDebitVersion> version = new JComboBox<>(DirectDebitVersion.values());
    private final JTextField search = new JTextField(18);
    private final JCheckBox includedOnly = new JCheckBox(Ui.t("collections.draft.includedOnly"));
    private final JButton addLines = new JButton(Ui.t("collections.draft.addLines"));
    private final JButton removeLines = new JButton(Ui.t("collections.draft.removeLines"));
    private final JButton importAmounts = new JButton(Ui.t("collections.draft.importAmounts"));
    private final JButton amountTemplate = Links.linkButton(Ui.t("collections.draft.amountTemplate"));
    private final JLabel totals = new JLabel();
    private final JLabel attention = new JLabel();
    private final JLabel problems = new JLabel();
    private JTable table;
    private TableRowSorter<DraftLinesTableModel> sorter;
    private String savedState;
    private CollectionBatch saved;

    /**
     * <p>Creates the dialog over {@code workspace} for {@code creditorProfileId}.</p>
     *
     * @param owner        owning window
     * @param panel        the owning collections panel
     * @param service      the workspace service
     * @param workspace    the live workspace
     * @param creditorProfileId the creditor the batch belongs to
     * @param existing     the draft to edit, or {@code null} to create
     */
    CollectionDraftDialog(Window owner, CollectionsPanel panel, CollectionsWorkspaceService service,
                          CollectionsWorkspace workspace, String creditorProfileId, CollectionBatch existing) {
        this(owner, panel, service, creditorProfileId, existing, null,
                new DraftLinesTableModel(workspace, creditorProfileId, existing),
                existing == null ? null : repeatedFromIntro(workspace, existing));
    }

    /**
     * <p>Creates the dialog for <em>repeating</em> a collection: a new draft built from an earlier batch, pre-filled from the {@link RepeatPlan}.</p>
     *
     * @param owner     owning window
     * @param panel     the owning collections panel
     * @param service   the workspace service
     * @param workspace the live workspace
     * @param plan      the repeat plan
     * @return the dialog
     */
    static CollectionDraftDialog forRepeat(Window owner, CollectionsPanel panel, CollectionsWorkspaceService service,
                                           CollectionsWorkspace workspace, RepeatPlan plan) {
        return new CollectionDraftDialog(owner, panel, service, plan.getSource().getCreditorProfileId(), null, plan,
                DraftLinesTableModel.forRepeat(workspace, plan), repeatIntro(plan));
    }

    private CollectionDraftDialog(Window owner, CollectionsPanel panel, CollectionsWorkspaceService service,
                                  String creditorProfileId, CollectionBatch existing, RepeatPlan repeat,
                                  DraftLinesTableModel lines, String repeatIntro) {
        // The title is computed by a static method because instance fields are not yet assigned
        // when the superclass constructor runs.
        super(owner, titleFor(existing, repeat), Dialog.ModalityType.DOCUMENT_MODAL);
        this.panel = panel;
        this.service = service;
        this.creditorProfileId = creditorProfileId;
        this.existing = existing;
        this.repeat = repeat;
        this.lines = lines;
        this.repeatIntro = repeatIntro;

        // <p>The earliest date the picker offers is tomorrow: a collection date must lie in the
        // future.</p>
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The picker offers dates from tomorrow up to five years ahead.
        collectionDate = new FlatDatePickerField(
                tomorrow, LocalDate.now().plusYears(5), new Dimension(28, 24));

        // <p>The name is never invented here. It stays empty for a new draft, and a repeat
        // proposes a name through {@link RepeatedBatchName} — visible and editable.</p>
        if (existing != null) {
            name.setText(existing.getName());
            scheme.setSelectedItem(existing.getScheme());
            version.setSelectedItem(existing.getVersion());
            LocalDate stored = parse(existing.getCollectionDate());
            // A stored date before tomorrow is outside the picker's range and is not applied.
            if (stored != null && !stored.isBefore(tomorrow)) {
                collectionDate.setDate(stored);
            }
            // <p>A stored date that is already past is not handed to the picker, whose range
            // starts tomorrow; the picker keeps its default date instead.</p>
        } else if (repeat != null) {
            scheme.setSelectedItem(repeat.getSource().getScheme());
            version.setSelectedItem(repeat.getSource().getVersion());
            // The suggested date is applied before the name is suggested, because the suggestion
            // reads the picker's date; swapping these two steps would base the name on the
            // picker's default date.
            collectionDate.setDate(repeat.getSuggestedDate());
            String sourceName = repeat.getSource().getName();
            // A null suggestion, or one equal to the source name, leaves the name field empty.
            String todaysName = RepeatedBatchName.suggest(
                    sourceName, parse(repeat.getSource().getCollectionDate()), collectionDate.getDate());
            // <p>The suggested name is only proposed when it differs from the source's name; the
            // user can correct it before saving.</p>
            if (todaysName != null && !todaysName.equals(sourceName)) {
                name.setText(todaysName);
            }
        } else {
            scheme.setSelectedItem(DirectDebitScheme.CORE);
            version.setSelectedItem(DirectDebitVersion.DEFAULT);
        }
        // <p>A repeat, and a draft built from a repeat, keep the scheme of their source batch;
        // any other draft has a free scheme.</p>
        boolean schemeFixed = repeat != null || (existing != null && existing.getSourceBatchId() != null);
        scheme.setEnabled(!schemeFixed);
        if (schemeFixed) {
            scheme.setToolTipText(Ui.t("collections.draft.schemeKept"));
        } else {
            scheme.setToolTipText(MandateDialog.schemeHint());
        }

        // <p>Eligibility depends on the collection's scheme, so the model follows the
        // selection.</p>
        lines.setScheme((DirectDebitScheme) scheme.getSelectedItem());
        scheme.addActionListener(e -> lines.setScheme((DirectDebitScheme) scheme.getSelectedItem()));

        // The content is built only after existing, repeat, repeatIntro and lines are assigned,
        // because it reads all of them.
        setContentPane(buildContent());
        // <p>The close is interceptable: a default close would discard unsaved edits silently.
        // {@link #attemptClose} compares against the state saved at open time.</p>
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                attemptClose();
            }
        });
        // <p>Escape closes through the same discard check.</p>
        getRootPane().registerKeyboardAction(e -> attemptClose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The listener only reacts to later changes, so the current totals are computed once by
        // hand.
        lines.addTableModelListener(e -> refreshTotals());
        refreshTotals();

        // <p>The baseline is state-derived instead of a dirty flag, so a change undone by hand
        // un-dirties the window too. A repeat has no baseline and always asks.</p>
        savedState = repeat != null ? null : state();

        pack();
        // The window is never smaller than 880 x 560 and opens at least 1040 x 640.
        setMinimumSize(new Dimension(880, 560));
        setSize(new Dimension(Math.max(getWidth(), 1040), Math.max(getHeight(), 640)));
        setLocationRelativeTo(owner);
        // Fitting runs last, after the size and location it may adjust are settled.
        ScreenFit.fit(this);
    }

    /** @return the saved batch, or {@code null} if the window was cancelled */
    CollectionBatch saved() {
        return saved;
    }

    private static String titleFor(CollectionBatch existing, RepeatPlan repeat) {
        if (repeat != null) {
            return Ui.t("collections.draft.title.repeat");
        }
        return existing == null ? Ui.t("collections.draft.title.new") : Ui.t("collections.draft.title.edit");
    }

    /**
     * <p>The summary shown above the lines of a repeated collection: the source batch with its
     * line count and total, followed by the missing mandates and the count of lines not
     * included, when there are any.</p>
     *
     * @param plan the repeat plan
     * @return the summary
     */
    static String repeatIntro(RepeatPlan plan) {
        CollectionBatch source = plan.getSource();
        StringBuilder text = new StringBuilder();
        // The count and total come from the plan's record of the source batch, not from the lines
        // of the new draft.
        text.append(Ui.count("collections.draft.repeat.basedOn",
                plan.getRecord().getTransactionCount(), source.getName(),
                CollectionsFormat.date(source.getCollectionDate()),
                CollectionsFormat.euros(plan.getRecord().getTotalAmount())));
        List<RepeatPlan.Line> missing = plan.missingLines();
        if (!missing.isEmpty()) {
            StringBuilder names = new StringBuilder();
            // <p>Every missing mandate is listed, by name and reference.</p>
            for (int i = 0; i < missing.size(); i++) {
                RepeatPlan.Line line = missing.get(i);
                // The first item gets no separator, which gives "A, B, C".
                names.append(i == 0 ? "" : ", ")
                        .append(Ui.t("collections.draft.repeat.missingItem",
                                line.getCustomerName(), line.getPrevious().getMandateReference()));
            }
            text.append(' ').append(Ui.count("collections.draft.repeat.missing", missing.size(),
                    names.toString()));
        }
        int notIncluded = 0;
        for (RepeatPlan.Line line : plan.getLines()) {
            // Lines without a mandate are already reported as missing, so only lines that have a
            // mandate are counted as not included.
            if (line.getMandate() != null && !line.isIncluded()) {
                notIncluded++;
            }
        }
        if (notIncluded > 0) {
            text.append(' ').append(Ui.count("collections.draft.repeat.notIncluded", notIncluded));
        }
        return text.toString();
    }

    /**
     * <p>The line for a repeat-built draft: <em>Repeated from “…”</em> with the source's date.
     * {@code null} for a draft that was not repeated; a fixed "unknown source" text when the
     * source batch can no longer be found.</p>
     *
     * @param workspace the live workspace
     * @param draft     the draft
     * @return the line, or {@code null}
     */
    static String repeatedFromIntro(CollectionsWorkspace workspace, CollectionBatch draft) {
        if (draft.getSourceBatchId() == null) {
            return null;
        }
        CollectionBatch source = workspace.findBatch(draft.getSourceBatchId());
        if (source == null) {
            return Ui.t("collections.draft.repeatedFrom.unknown");
        }
        return Ui.t("collections.draft.repeatedFrom", source.getName(),
                CollectionsFormat.date(source.getCollectionDate()));
    }

    private JComponent buildContent() {
        // There is one row spec per component added to root, in order: title, subtitle, the
        // optional intro, settings, toolbar, table, totals, attention, problems, buttons. That is
        // 9 rows without an intro and 10 with one. A component added here needs its row spec at
        // the same position, or the growing row lands on the wrong component.
        JPanel root = new JPanel(new MigLayout("insets 20, fill, wrap 1", "[grow,fill]",
                // <p>The table takes the leftover space, so a larger window lists more lines.</p>
                "[]4[]" + (repeatIntro == null ? "" : "8[]") + "14[]12[]6[grow,fill]8[]4[]8[]14[]"));
        JLabel title = new JLabel(titleFor(existing, repeat));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title);
        JLabel subtitle = new JLabel(Ui.t("collections.draft.subtitle"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));
        root.add(subtitle);
        if (repeatIntro != null) {
            // The intro is wrapped at 900 px so a long list of missing mandates does not widen the
            // window.
            JLabel intro = new JLabel(CollectionsPanel.wrapHtml(repeatIntro, 900));
            root.add(intro);
        }

        version.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The list shows the version's schema id instead of the enum name; any other
                // value, including null, is passed through unchanged.
                Object label = value instanceof DirectDebitVersion
                        ? ((DirectDebitVersion) value).getSchemaId() : value;
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });

        name.putClientProperty("JTextField.placeholderText", Ui.t("collections.draft.namePlaceholder"));
        // The name column grows, and the date column is held at exactly 180 px.
        JPanel settings = new JPanel(new MigLayout("insets 0", "[]8[grow,fill]20[]8[180!]20[]8[]20[]8[]"));
        settings.setOpaque(false);
        settings.add(new JLabel(Ui.t("collections.draft.name")));
        settings.add(name);
        // <p>The date picker fills its fixed-width column.</p>
        settings.add(new JLabel(Ui.t("collections.draft.collectionDate")));
        settings.add(collectionDate, "growx");
        settings.add(new JLabel(Ui.t("collections.draft.scheme")));
        settings.add(scheme);
        settings.add(new JLabel(Ui.t("collections.draft.format")));
        settings.add(version);
        root.add(settings);

        root.add(buildToolbar());
        // <p>A minimum height for the table; the scrolling itself comes from the scroll pane.</p>
        root.add(new JScrollPane(buildTable()), "h " + TABLE_HEIGHT + "::");

        totals.setFont(totals.getFont().deriveFont(Font.BOLD));
        root.add(totals);
        attention.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        root.add(attention);
        problems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        problems.setVisible(false);
        root.add(problems);

        // <p>Cancel takes the same path as Escape — an unsaved change is confirmed, never
        // silently discarded.</p>
        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> attemptClose());
        JButton save = new JButton(Ui.t("collections.draft.save"));
        save.addActionListener(e -> save());
        // Enter in the editor triggers Save.
        getRootPane().setDefaultButton(save);
        JPanel buttons = new JPanel(new MigLayout("insets 0", "[grow][]8[]"));
        buttons.setOpaque(false);
        JLabel keys = new JLabel(Ui.t("collections.draft.keys"));
        keys.setForeground(UIManager.getColor("Label.disabledForeground"));
        // <p>The key hints take the growing column, so the buttons keep their place.</p>
        buttons.add(keys, "growx");
        buttons.add(cancel);
        buttons.add(save);
        root.add(buttons);
        return root;
    }

    private JComponent buildToolbar() {
        search.putClientProperty("JTextField.placeholderText", Ui.t("collections.draft.searchPlaceholder"));
        search.putClientProperty("JTextField.showClearButton", Boolean.TRUE);
        search.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { applyFilter(); }
            public void removeUpdate(DocumentEvent e) { applyFilter(); }
            public void changedUpdate(DocumentEvent e) { applyFilter(); }
        });
        includedOnly.addActionListener(e -> applyFilter());

        addLines.setToolTipText(Ui.t("collections.draft.addLines.tooltip"));
        addLines.addActionListener(e -> includeSelected(true));
        removeLines.setToolTipText(Ui.t("collections.draft.removeLines.tooltip"));
        removeLines.addActionListener(e -> includeSelected(false));

        // Without a panel or an import reader, both import controls are hidden. Their constraint
        // "hidemode 3" makes them take no space in the bar.
        boolean importable = collectionsPanel() != null && collectionsPanel().importFileReader() != null;
        importAmounts.setToolTipText(Ui.t("collections.draft.importAmounts.tooltip"));
        importAmounts.addActionListener(e -> importAmounts());
        amountTemplate.setToolTipText(Ui.t("collections.draft.amountTemplate.tooltip"));
        amountTemplate.addActionListener(e -> saveAmountTemplate());
        importAmounts.setVisible(importable);
        amountTemplate.setVisible(importable);

        // The push gap sends the template, import and line buttons to the right edge.
        JPanel bar = new JPanel(new MigLayout("insets 0", "[]12[]16:push[]8[]16[]8[]"));
        bar.setOpaque(false);
        bar.add(search);
        bar.add(includedOnly);
        // <p>The amount template and import, then the two line actions.</p>
        bar.add(amountTemplate, "hidemode 3");
        bar.add(importAmounts, "hidemode 3");
        bar.add(addLines);
        bar.add(removeLines);
        return bar;
    }

    /**
     * @return localized instructions for the amount-import template
     */
    static String amountTemplateInstructions() {
        return Ui.t("collections.draft.amountTemplate.instructions");
    }

    /** The owning collections panel, or {@code null}. */
    private CollectionsPanel collectionsPanel() {
        return panel;
    }

    /**
     * <p>Saves the amount-import template through the owning panel, with its instructions.</p>
     */
    private void saveAmountTemplate() {
        // Without an owning panel there is nowhere to save the template, so nothing happens.
        CollectionsPanel window = collectionsPanel();
        if (window == null) {
            return;
        }
        window.saveTemplate(this, Ui.t("collections.draft.amountTemplate.saveTitle"),
                "collections-amounts-template.csv",
                AmountImportTemplate.csv(),
                amountTemplateInstructions());
    }

    /**
     * <p>Imports amounts into the lines of the batch being edited. A pending cell edit is
     * committed first, the chosen file is read in the background with the panel's
     * {@link CustomerImportFileReader} while the window shows as busy, and the rows are then
     * handed to {@link #showAmountImport}.</p>
     */
    private void importAmounts() {
        CollectionsPanel window = collectionsPanel();
        CustomerImportFileReader reader = window == null ? null : window.importFileReader();
        // Returns when there is no reader, or when a pending cell edit cannot be committed; in
        // that case the user keeps editing the invalid cell and no file chooser opens.
        if (reader == null || !(!table.isEditing() || table.getCellEditor().stopCellEditing())) {
            return;
        }
        File file = window.chooseImportFile(this,
                Ui.t("collections.draft.importAmounts.chooseTitle"));
        if (file == null) {
            return;
        }
        // The button stays disabled while reading, so a second import cannot start; done()
        // re-enables it on every path.
        importAmounts.setEnabled(false);
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        new SwingWorker<CustomerImportTable, Void>() {
            @Override
            protected CustomerImportTable doInBackground() throws Exception {
                return reader.readCustomerImportTable(file.getAbsolutePath());
            }

            @Override
            protected void done() {
                importAmounts.setEnabled(true);
                setCursor(null);
                CustomerImportTable read;
                try {
                    read = get();
                } catch (InterruptedException | ExecutionException e) {
                    // An ExecutionException wraps the exception thrown by doInBackground, so its
                    // cause carries the useful message; an InterruptedException usually has no
                    // cause and is reported itself.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    AppDialogs.show(CollectionDraftDialog.this,
                            Ui.t("collections.draft.fileNotRead.title"),
                            Ui.t("collections.draft.fileNotRead.message", file.getName(), cause.getMessage()),
                            AppDialogs.Kind.ERROR);
                    return;
                }
                showAmountImport(window, file, read);
            }
        }.execute();
    }

    /**
     * <p>Shows one imported table in {@link AmountImportDialog} and applies the amounts it
     * returns to the draft lines. Nothing is saved until the draft itself is saved.</p>
     */
    private void showAmountImport(CollectionsPanel window, File file, CustomerImportTable read) {
        // The background read can finish after the editor was closed, and done() still runs then;
        // a disposed window must not open further dialogs over itself.
        if (!isDisplayable()) {
            return;
        }
        if (read.getRows().isEmpty()) {
            AppDialogs.show(this,
                    Ui.t("collections.draft.nothingToImport.title"),
                    Ui.t("collections.draft.nothingToImport.message", file.getName()),
                    AppDialogs.Kind.INFO);
            return;
        }

        AmountImportDialog dialog = new AmountImportDialog(this, service, creditorProfileId,
                file.getName(), read, lines::importLines, new AmountImportMappingPreferences(window.preferences()));
        dialog.setVisible(true);
        Map<String, AmountImportLine> changed = dialog.result();
        // A null result means the import dialog was cancelled.
        if (changed == null || changed.isEmpty()) {
            // <p>Cancelled, or nothing to apply.</p>
            return;
        }
        lines.applyImported(changed);
        AppDialogs.show(this,
                Ui.t("collections.draft.amountsUpdated.title"),
                Ui.count("collections.draft.amountsUpdated.message", changed.size()),
                AppDialogs.Kind.SUCCESS);
    }

    private JTable buildTable() {
        table = new JTable(lines);
        // Rows are at least 26 px high, more if the look-and-feel asks for it.
        table.setRowHeight(Math.max(table.getRowHeight(), 26));
        sorter = new TableRowSorter<>(lines);
        table.setRowSorter(sorter);
        // <p>A pending amount or sequence edit is committed when the table loses focus.</p>
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // A keystroke on a cell starts editing and moves focus into the editor.
        table.setSurrendersFocusOnKeystroke(true);

        // The column indices 5, 6 and 8 (amount, sequence, notes) follow the model's column order;
        // reordering the model columns requires changing them here too.
        table.getColumnModel().getColumn(6)
                .setCellEditor(new DefaultCellEditor(new JComboBox<>(SequenceType.values())));
        table.getColumnModel().getColumn(6)
                .setCellRenderer(new SequenceRenderer());
        table.getColumnModel().getColumn(5)
                .setCellRenderer(new AmountRenderer());
        setPreferredWidths(table);
        // <p>Notes show their full text, wrapped, in the tooltip.</p>
        table.getColumnModel().getColumn(8)
                .setCellRenderer(new NotesRenderer());

        // <p>Space toggles the selected lines in or out of the collection.</p>
        table.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleIncluded");
        table.getActionMap().put("toggleIncluded", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleSelected();
            }
        });
        // <p>Delete is "remove from the collection" — the same verb as the Remove button, not a
        // deletion of the mandate.</p>
        table.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeFromCollection");
        table.getActionMap().put("removeFromCollection", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                includeSelected(false);
            }
        });

        table.getSelectionModel().addListSelectionListener(e -> updateLineActions());
        updateLineActions();
        return table;
    }

    /**
     * <p>Sets each column's preferred width to its desired width, but never below the width of
     * its header text; the include column is also capped.</p>
     *
     * @param table the table
     */
    private static void setPreferredWidths(JTable table) {
        // There is one desired width per model column, in model order. The array may not be longer
        // than the table's column count, or getColumn fails.
        int[] widths = {60, 190, 140, 120, 90, 100, 80, 180, 140};
        FontMetrics headerMetrics = table.getFontMetrics(table.getTableHeader().getFont());
        for (int column = 0; column < widths.length; column++) {
            javax.swing.table.TableColumn tableColumn = table.getColumnModel().getColumn(column);
            // Header text width plus a scaled 24 px margin. For example, a header 80 px wide at
            // 100 % scale needs 104, which beats a desired width of 90.
            int header = headerMetrics.stringWidth(String.valueOf(tableColumn.getHeaderValue()))
                    + UIScale.scale(24);
            tableColumn.setPreferredWidth(Math.max(UIScale.scale(widths[column]), header));
        }
        javax.swing.table.TableColumn includeColumn =
                table.getColumnModel().getColumn(0);
        // The include column may not grow past 70 scaled pixels, unless its header already forced
        // a wider preferred width.
        includeColumn.setMaxWidth(Math.max(UIScale.scale(70), includeColumn.getPreferredWidth()));
    }

    private void applyFilter() {
        // The query is trimmed and lowercased with Locale.ROOT so matching does not depend on the
        // user's locale. An empty query matches every row.
        String query = search.getText().trim().toLowerCase(Locale.ROOT);
        boolean onlyIncluded = includedOnly.isSelected();
        // A new filter is installed on every keystroke and toggle; it captures the query and
        // checkbox state of that moment.
        sorter.setRowFilter(new RowFilter<DraftLinesTableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends DraftLinesTableModel, ? extends Integer> entry) {
                // The entry identifier is the model row index, not the view index, so it can be
                // passed straight to lines.row.
                DraftLinesTableModel.Row row = lines.row(entry.getIdentifier().intValue());
                if (onlyIncluded && !row.included) {
                    return false;
                }
                return query.isEmpty()
                        || row.customerName.toLowerCase(Locale.ROOT).contains(query)
                        || (row.reference != null && row.reference.toLowerCase(Locale.ROOT).contains(query));
            }
        });
    }

    /** Maps the view selection to model rows (the bulk actions operate on the model). */
    private int[] selectedModelRows() {
        int[] view = table.getSelectedRows();
        int[] model = new int[view.length];
        for (int i = 0; i < view.length; i++) {
            model[i] = table.convertRowIndexToModel(view[i]);
        }
        return model;
    }

    /** <p>Spacebar: include the selection, or remove it when every selected row is already included.</p> */
    private void toggleSelected() {
        int[] selected = selectedModelRows();
        // With nothing selected, allIncluded starts false, which leads to includeSelected(true);
        // that call returns at once on an empty selection.
        boolean allIncluded = selected.length > 0;
        for (int index : selected) {
            allIncluded &= lines.row(index).included;
        }
        includeSelected(!allIncluded);
    }

    /**
     * <p>Includes or removes the selected lines, after committing a pending cell edit, and
     * restores the selection afterwards.</p>
     *
     * @param include {@code true} to include, {@code false} to remove
     */
    private void includeSelected(boolean include) {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return;
        }
        int[] selected = selectedModelRows();
        if (selected.length == 0) {
            return;
        }
        // <p>The model rows are captured before the change, which can re-filter the view.</p>
        java.util.List<Integer> keep = new java.util.ArrayList<>();
        for (int index : selected) {
            keep.add(index);
        }
        if (include) {
            lines.include(selected);
        } else {
            lines.exclude(selected);
        }
        reselect(keep);
    }

    /**
     * <p>Selects the line of one mandate, scrolls it into view and focuses the table.</p>
     *
     * @param mandateId the mandate to show
     */
    void focusMandate(String mandateId) {
        // indexOfMandate signals an unknown mandate with a negative index. The table is null until
        // buildTable has run.
        int index = mandateId == null ? -1 : lines.indexOfMandate(mandateId);
        if (index < 0 || table == null) {
            return;
        }
        reselect(java.util.Collections.singletonList(index));
        // The mandate's row may be hidden by the current filter; it then converts to -1 and
        // nothing is scrolled or focused.
        int view = table.convertRowIndexToView(index);
        if (view >= 0) {
            table.scrollRectToVisible(table.getCellRect(view, 0, true));
            // Focus is requested later so it is not taken back by the event still being processed.
            SwingUtilities.invokeLater(table::requestFocusInWindow);
        }
    }

    /**
     * <p>Re-selects the model rows that are still visible in the view.</p>
     *
     * @param modelRows model rows to restore
     */
    private void reselect(java.util.List<Integer> modelRows) {
        // Rows that the change has filtered out of the view convert to -1 and drop out of the
        // selection.
        table.clearSelection();
        for (int index : modelRows) {
            int view = table.convertRowIndexToView(index);
            if (view >= 0) {
                table.addRowSelectionInterval(view, view);
            }
        }
        updateLineActions();
    }

    /**
     * <p>Enables the bulk actions for the current selection: "Add" when a selected line is
     * excluded and eligible, "Remove" when a selected line is included.</p>
     */
    private void updateLineActions() {
        // The table is null while the content is still being built, so there is no selection to
        // inspect yet.
        boolean any = table != null && table.getSelectedRowCount() > 0;
        boolean canAdd = false;
        boolean canRemove = false;
        if (any) {
            for (int index : selectedModelRows()) {
                // Add is offered only for an excluded line that is also eligible under the current
                // scheme; Remove needs just one included line.
                canAdd |= !lines.row(index).included && lines.isEligible(index);
                canRemove |= lines.row(index).included;
            }
        }
        addLines.setEnabled(canAdd);
        removeLines.setEnabled(canRemove);
    }

    /** <p>Refreshes the totals and the hints about what still needs attention.</p> */
    private void refreshTotals() {
        int count = lines.includedCount();
        BigDecimal total = lines.includedTotal();
        totals.setText(Ui.count("collections.draft.totals", count,
                total == null ? Ui.t("collections.draft.totals.unknown") : CollectionsFormat.euros(total)));
        List<String> hints = new ArrayList<>();
        int invalid = lines.invalidAmountCount();
        if (invalid > 0) {
            hints.add(Ui.count("collections.draft.hint.amountsToCorrect", invalid));
        }
        int toChoose = lines.sequencesToChooseCount();
        if (toChoose > 0) {
            hints.add(Ui.count("collections.draft.hint.sequencesToChoose", toChoose));
        }
        int ineligible = lines.ineligibleIncludedCount();
        if (ineligible > 0) {
            hints.add(Ui.count("collections.draft.hint.ineligible", ineligible));
        }
        // This counts mandates from the source batch that are missing in the draft.
        if (lines.missingInDraft() > 0) {
            hints.add(Ui.count("collections.draft.hint.missingMandates", lines.missingInDraft()));
        }
        // An empty list of hints hides the attention label.
        attention.setText(String.join("   ·   ", hints));
        attention.setVisible(!hints.isEmpty());
        updateLineActions();
    }

    /** <p>A snapshot of the editable state — not a dirty flag, which a change undone by hand
     * would set and never clear.</p> */
    private String state() {
        // The fields are joined with '|' into one comparable string; two states are equal only
        // when every part renders the same.
        return name.getText() + '|' + collectionDate.getDate() + '|' + version.getSelectedItem()
                + '|' + lines.stateSignature();
    }

    /**
     * <p>Closes unless there is something to lose: a pending cell edit is cancelled first, then
     * an unsaved change costs one confirmation.</p>
     */
    private void attemptClose() {
        // The pending edit is cancelled, not committed, so a half-typed value is dropped and does
        // not count as a change in the comparison below.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        // A repeat has a null baseline, so this test fails for it even when nothing was touched,
        // and closing a repeat always asks.
        if (savedState != null && savedState.equals(state())) {
            dispose();
            return;
        }
        int answer = AppDialogs.confirm(this,
                Ui.t("collections.draft.discard.title"),
                repeat != null
                        ? Ui.t("collections.draft.discard.repeat")
                        : Ui.t("collections.draft.discard.changes"),
                com.brirelio.view.AppDialogs.Kind.WARNING, 0);
        // Only an answer of 0 disposes; any other answer leaves the editor open with its edits.
        if (answer == 0) {
            dispose();
        }
    }
    /**
     * A pending cell edit must be committed first; an edit that fails to commit keeps the dialog
     * open on that cell.
     */
    private void save() {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return; // keep editing so the user can correct it
        }
        try {
            // A repeat passes no scheme and no creditor; both come from the source batch named by
            // its id.
            if (repeat != null) {
                saved = service.createRepeatDraft(repeat.getSource().getId(), name.getText(),
                        collectionDate.getDate(), (DirectDebitVersion) version.getSelectedItem(), lines.toInputs());
            } else if (existing == null) {
                saved = service.createDraft(creditorProfileId, name.getText(), collectionDate.getDate(),
                        (DirectDebitScheme) scheme.getSelectedItem(), (DirectDebitVersion) version.getSelectedItem(),
                        lines.toInputs());
            } else {
                saved = service.updateDraft(existing.getId(), name.getText(), collectionDate.getDate(),
                        (DirectDebitScheme) scheme.getSelectedItem(), (DirectDebitVersion) version.getSelectedItem(),
                        lines.toInputs());
            }
            // The editor closes only after a successful save, so saved stays null when validation
            // or writing fails.
            dispose();
        } catch (CollectionValidationException e) {
            // Validation issues stay inside the editor so the user can correct them. The
            // revalidate call lets the problems row take the height of the new text.
            problems.setText(CollectionsPanel.issuesHtml(e.getIssues(), 760));
            problems.setVisible(true);
            revalidate();
        } catch (IOException e) {
            // A write failure is reported in a dialog, and the editor stays open with all its
            // edits.
            AppDialogs.show(this, Ui.t("collections.draft.notSaved.title"), Ui.t("collections.draft.notSaved.message", e.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    /** The look-and-feel's error colour, with a fixed red as fallback. */
    private static Color errorColor() {
        Color color = UIManager.getColor("App.errorColor");
        // The fallback red is used only when the look-and-feel defines no App.errorColor.
        return color != null ? color : new Color(0xC0392B);
    }

    private final class AmountRenderer extends DefaultTableCellRenderer {
        AmountRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
                                                                boolean isSelected, boolean hasFocus,
                                                                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The renderer receives a view row, which is converted before the model is asked for
            // the amount's problem. A null problem clears the tooltip.
            String problem = lines.amountProblem(table.convertRowIndexToModel(row));
            if (problem != null && !isSelected) {
                setForeground(errorColor());
            } else if (!isSelected) {
                // Renderer instances are reused across cells, so the foreground is reset
                // explicitly after an error cell. Selected cells keep the selection colour set by
                // the superclass.
                setForeground(table.getForeground());
            }
            setToolTipText(problem);
            return this;
        }
    }

    /** <p>Renders the sequence type — a blank one reads as a tinted prompt to choose, never as
     * a data value.</p> */
    private final class SequenceRenderer extends DefaultTableCellRenderer {
        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
                                                                boolean isSelected, boolean hasFocus,
                                                                int row, int column) {
            boolean toChoose = value == null;
            super.getTableCellRendererComponent(table,
                    toChoose ? Ui.t("collections.draft.sequence.choose") : value,
                    isSelected, hasFocus, row, column);
            // The view row is converted to a model row before the included flag is read.
            boolean included = lines.row(table.convertRowIndexToModel(row)).included;
            if (!isSelected) {
                // <p>A blank on an included line is shown as an error; on an excluded line it is
                // only dimmed.</p>
                setForeground(toChoose && included ? errorColor()
                        : toChoose ? UIManager.getColor("Label.disabledForeground")
                        : table.getForeground());
            }
            setToolTipText(toChoose ? Ui.t("collections.draft.sequence.chooseTooltip") : null);
            return this;
        }
    }

    private static final class NotesRenderer extends DefaultTableCellRenderer {
        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
                                                                boolean isSelected, boolean hasFocus,
                                                                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = value == null ? "" : value.toString();
            // An empty note has no tooltip. A longer note is wrapped at 420 px.
            setToolTipText(text.isEmpty() ? null : CollectionsPanel.wrapHtml(text, 420));
            return this;
        }
    }

    /** <p>{@link LocalDate#parse} throws on malformed values; opening an editor on a bad stored date
     * must not refuse to open.</p>
     *
     * @param isoDate stored ISO date or {@code null}
     * @return the parsed date or {@code null} when absent/invalid
     */
    private static LocalDate parse(String isoDate) {
        try {
            // A null date returns null without parsing.
            return isoDate == null ? null : LocalDate.parse(isoDate);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
