/*
 * Modal dialog that lists the saved mappings of one payment kind from a MappingStore and lets the
 * user edit, rename or delete the selected one. Edit opens a MappingEditorDialog; rename and
 * delete write through the store and fire BusinessDataChanges. After any change the list is
 * rebuilt from the store and the selection is restored by mapping id. The constructor must build
 * the content before the first reload, because reload updates buttons that buildContent creates.
 * Callers can read isModified once the dialog has closed to learn whether any mapping changed.
 */
package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.BusinessDataChanges;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog where users manage their saved mappings: rename, delete, and edit mappings after they have
 * been saved.
 */
public final class MappingManagerDialog extends JDialog {

    /**
     * Decides which mappings from the store are listed, picks the subtitle text, and is passed on
     * to the editor.
     */
    private final PaymentKind kind;
    private final MappingStore store;
    /**
     * May be null; editSourceHeaders then offers only the mapping's own saved source columns.
     */
    private final List<String> currentFileHeaders;

    private final DefaultListModel<ImportMapping> listModel = new DefaultListModel<>();
    private final JList<ImportMapping> list = new JList<>(listModel);
    /**
     * Assigned in buildButtons, so these stay null until buildContent has run; updateButtonStates
     * must not be called before that.
     */
    private JButton editButton;
    private JButton renameButton;
    private JButton deleteButton;
    /**
     * Set after every successful edit, rename or delete and never reset, so it reports whether
     * anything changed during the dialog's lifetime.
     */
    private boolean modified;

    public MappingManagerDialog(Window owner, PaymentKind kind,
                                MappingStore store, List<String> currentFileHeaders) {
        super(owner, Ui.t("mapping.manager.title"), Dialog.ModalityType.APPLICATION_MODAL);
        this.kind = kind;
        this.store = store;
        this.currentFileHeaders = currentFileHeaders;
        // Must precede reload(), which calls updateButtonStates and would otherwise dereference
        // the null buttons.
        setContentPane(buildContent());
        reload();
        pack();
        // Width is fixed at 460 and height is at least 320; e.g. a packed height of 280 becomes
        // 320, while 410 stays 410.
        setMinimumSize(new Dimension(460, Math.max(320, getPreferredSize().height)));
        setLocationRelativeTo(owner);
    }

    public boolean isModified() {
        return modified;
    }

    private JComponent buildContent() {
        JPanel root = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1",
                "[grow,fill]",
                "[]4[]12[grow,fill]16[]"));

        JLabel title = new JLabel(Ui.t("mapping.manager.title"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));

        // Only DIRECT_DEBIT gets its own subtitle; every other kind shows the credit-transfer
        // text.
        JLabel subtitle = new JLabel(kind == PaymentKind.DIRECT_DEBIT
                ? Ui.t("mapping.manager.subtitle.directDebit")
                : Ui.t("mapping.manager.subtitle.creditTransfer"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(8);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                                                          boolean selected, boolean focus) {
                super.getListCellRendererComponent(l, value, index, selected, focus);
                // Shows the mapping's name rather than its toString; a null value renders as empty
                // text.
                setText(value == null ? "" : ((ImportMapping) value).getName());
                return this;
            }
        });
        // Keeps the three action buttons enabled only while a row is selected.
        list.addListSelectionListener(e -> updateButtonStates());
        // Activating a row runs the same onEdit as the Edit button, which returns early when
        // nothing is selected.
        ListRowActivation.install(list, this::onEdit);

        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createLineBorder(
                UIManager.getColor("Component.borderColor")));
        scroll.setPreferredSize(new Dimension(420, 200));
        list.setBackground(UIManager.getColor("List.background"));
        scroll.getViewport().setBackground(UIManager.getColor("List.background"));

        root.add(title);
        root.add(subtitle);
        root.add(scroll, "grow");

        root.add(buildButtons(), "growx");
        return root;
    }

    private JComponent buildButtons() {
        // Three action buttons with 8px gaps, then "push" moves the close button to the right
        // edge.
        JPanel row = new JPanel(new MigLayout("insets 0", "[]8[]8[]push[]", "[]"));
        row.setOpaque(false);
        editButton = new JButton(Ui.t("mapping.manager.edit"));
        editButton.addActionListener(e -> onEdit());

        renameButton = new JButton(Ui.t("mapping.manager.rename"));
        renameButton.addActionListener(e -> onRename());

        deleteButton = new JButton(Ui.t("mapping.manager.delete"));
        deleteButton.addActionListener(e -> onDelete());

        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        // Pressing Enter in the dialog triggers Close.
        getRootPane().setDefaultButton(close);

        row.add(editButton);
        row.add(renameButton);
        row.add(deleteButton);
        row.add(close);
        return row;
    }

    /**
     * Rebuilds the list from store.list(), keeping only mappings of this dialog's kind, then
     * restores the selection by id rather than by object. If the id is gone, for instance after a
     * delete, the first row is selected; an empty list leaves no selection and all action buttons
     * disabled.
     */
    private void reload() {
        // Read before clear(), because clearing the model drops the current selection.
        String previousId = selectedId();
        listModel.clear();
        for (ImportMapping mapping : store.list()) {
            if (mapping.getKind() == kind) {
                listModel.addElement(mapping);
            }
        }
        if (previousId != null) {
            selectById(previousId);
        }
        // E.g. rows A, B, C with B selected: after B is deleted, selectById finds nothing and row
        // 0 (A) is selected.
        if (list.getSelectedIndex() < 0 && !listModel.isEmpty()) {
            list.setSelectedIndex(0);
        }
        updateButtonStates();
    }

    private void updateButtonStates() {
        boolean hasSelection = list.getSelectedValue() != null;
        editButton.setEnabled(hasSelection);
        renameButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
    }

    private void onEdit() {
        ImportMapping selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        // The editor receives the current file's headers merged with the mapping's saved source
        // columns, so headers saved earlier can still be chosen.
        MappingEditorDialog editor = new MappingEditorDialog(this, kind, editSourceHeaders(selected), store, selected);
        editor.setVisible(true);
        // A non-null saved mapping right after setVisible returns is taken to mean the editor
        // saved; otherwise nothing is reloaded and modified is not set.
        if (editor.getSavedMapping() != null) {
            modified = true;
            reload();
            // Selects the saved mapping's id after reload has restored the previous selection.
            selectById(editor.getSavedMapping().getId());
        }
    }

    private void onRename() {
        ImportMapping selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        String newName = AppDialogs.prompt(this, Ui.t("mapping.rename.title"),
                Ui.t("mapping.rename.prompt", selected.getName()),
                AppDialogs.Kind.INFO, selected.getName());
        // Does nothing when there is no answer, when the trimmed name is blank, or when it equals
        // the current name; e.g. "Rent " for a mapping named "Rent" changes nothing.
        if (newName == null || newName.trim().isEmpty()
                || newName.trim().equals(selected.getName())) {
            return;
        }
        try {
            // Keeps the id, kind, columns and creation time, and changes only the name and the
            // update timestamp, so the same id can be reselected after reload.
            ImportMapping renamed = new ImportMapping(selected.getId(), newName.trim(),
                    selected.getKind(), selected.getColumns(),
                    selected.getCreatedAt(), System.currentTimeMillis());
            store.save(renamed);
            BusinessDataChanges.fire();
            modified = true;
            reload();
            selectById(selected.getId());
        } catch (IllegalArgumentException ex) {
            AppDialogs.show(this, Ui.t("mapping.rename.title"), ex.getMessage(),
                    AppDialogs.Kind.WARNING);
        } catch (IOException ex) {
            AppDialogs.show(this, Ui.t("mapping.rename.title"),
                    Ui.t("mapping.rename.failed", ex.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    private void onDelete() {
        ImportMapping selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        int choice = AppDialogs.confirm(this, Ui.t("mapping.delete.title"),
                Ui.t("mapping.delete.confirm", selected.getName()),
                AppDialogs.Kind.WARNING, JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the confirmation, cancels the delete.
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            store.delete(selected.getId());
            BusinessDataChanges.fire();
            modified = true;
            // There is no selectById call here; reload falls back to the first remaining row.
            reload();
        } catch (IOException ex) {
            AppDialogs.show(this, Ui.t("mapping.delete.title"),
                    Ui.t("mapping.delete.failed", ex.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    /**
     * Builds the header list for the editor: current file headers first, then any saved source
     * column not already present. Entries are trimmed, and blanks and nulls are dropped. E.g. file
     * ["Name", "IBAN"] plus saved columns {"IBAN", "Betrag"} gives ["Name", "IBAN", "Betrag"].
     */
    private List<String> editSourceHeaders(ImportMapping mapping) {
        Set<String> normalized = new LinkedHashSet<>();
        List<String> headers = new ArrayList<>();
        if (currentFileHeaders != null) {
            for (String header : currentFileHeaders) {
                addHeader(headers, normalized, header);
            }
        }
        for (String source : mapping.getColumns().values()) {
            addHeader(headers, normalized, source);
        }
        return headers;
    }

    private static void addHeader(List<String> headers, Set<String> seen, String header) {
        if (header == null) {
            return;
        }
        String trimmed = header.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        // `seen` holds the exact trimmed spellings already added to `headers`. For example,
        // "IBAN" from the file and " iban" from the mapping yield both "IBAN" and "iban".
        if (seen.add(trimmed)) {
            headers.add(trimmed);
        }
    }

    private String selectedId() {
        ImportMapping selected = list.getSelectedValue();
        return selected == null ? null : selected.getId();
    }

    /**
     * Linear scan by id; when no row matches, the selection is left unchanged.
     */
    private void selectById(String id) {
        for (int i = 0; i < listModel.size(); i++) {
            if (listModel.get(i).getId().equals(id)) {
                list.setSelectedIndex(i);
                return;
            }
        }
    }
}
