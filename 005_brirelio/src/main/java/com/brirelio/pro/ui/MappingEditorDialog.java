/*
 * Builds a modal editor that maps each target field of one payment kind to a source column header
 * or to nothing, then saves the result through the store. Construction builds the content once: a
 * name field and one combo per target from MappingTargets.forKind, each combo registered in
 * combosByTargetId in that order. Pre-selection prefers the edited mapping's stored column, falls
 * back to a name-based suggestion, and only selects a header present in the combo. Save turns
 * every combo into a column entry and writes a new or rebuilt mapping; a rejected or failed save
 * keeps the dialog open, and callers read getSavedMapping once the modal dialog returns.
 */
package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.mapping.MappingTargets;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.mapping.TargetField;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.BusinessDataChanges;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog for creating or editing an {@link ImportMapping}.
 *
 * <p>One line per {@link TargetField}: a combo box lists the "not mapped" entry
 * followed by the headers read from the source file, and a matching header is
 * pre-selected — the stored mapping when editing, otherwise
 * {@link MappingEditorSupport#suggestSourceFor name-based suggestion}. Validation
 * failures on save are shown in an error dialog so the user keeps their edits.
 */
public final class MappingEditorDialog extends JDialog {

    /**
     * buildSourceCombo always adds the not-mapped entry first, so index 0 marks "no column" both
     * when pre-selecting and when onSave reads the combos.
     */
    private static final int NOT_MAPPED_INDEX = 0;

    private final PaymentKind kind;
    private final MappingStore store;
    /**
     * Decides the title, the name prefill, the stored pre-selection and whether save keeps an
     * existing id and creation time.
     */
    private final ImportMapping editing; // null for "new"

    private final JTextField nameField = new JTextField();
    /** One combo per target, keyed by target id, preserving declared order. */
    private final Map<String, JComboBox<String>> combosByTargetId = new LinkedHashMap<>();

    /**
     * Holds what store.save returned, not the mapping built in onSave; it stays null after cancel
     * or a failed save.
     */
    private ImportMapping savedMapping;

    /** Dialog for a new mapping of {@code kind}, headers read from the actual source. */
    public MappingEditorDialog(Window owner, PaymentKind kind, List<String> sourceHeaders,
                               MappingStore store) {
        this(owner, kind, sourceHeaders, store, null);
    }

    /** Dialog for editing {@code editing}; its stored columns pre-fill the combos. */
    public MappingEditorDialog(Window owner, PaymentKind kind, List<String> sourceHeaders,
                               MappingStore store, ImportMapping editing) {
        // The title has to be chosen from the constructor argument because super must run before
        // the fields are assigned; application modality makes setVisible block until dispose.
        super(owner, editing == null ? Ui.t("mapping.editor.newTitle")
                        : Ui.t("mapping.editor.editTitle"),
                Dialog.ModalityType.APPLICATION_MODAL);
        this.kind = kind;
        this.store = store;
        this.editing = editing;

        setContentPane(buildContent(sourceHeaders));
        pack();
        // Width is at least 520 while the packed height is kept, so the dialog can widen but not
        // get shorter than its content.
        setMinimumSize(new Dimension(520, getPreferredSize().height));
        setLocationRelativeTo(owner);
    }

    /** The mapping written to the store, or {@code null} when nothing was saved. */
    public ImportMapping getSavedMapping() {
        return savedMapping;
    }

    private JComponent buildContent(List<String> sourceHeaders) {
        JPanel root = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1",
                "[grow,fill]",
                "[]12[]12[grow,fill]16[]"));

        JLabel title = new JLabel(Ui.t("mapping.editor.heading"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));

        JLabel subtitle = new JLabel(Ui.t("mapping.editor.subtitle"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        root.add(title);
        root.add(subtitle);
        root.add(buildNameAndRows(sourceHeaders), "grow");
        root.add(buildButtons(), "growx");
        return root;
    }

    private JComponent buildNameAndRows(List<String> sourceHeaders) {
        JPanel grid = new JPanel(new MigLayout(
                "insets 0, fillx, gapx 12, gapy 8",
                "[right]12[grow,fill]",
                "[]"));
        grid.setOpaque(false);

        JLabel nameLabel = new JLabel(Ui.t("mapping.editor.name"));
        // FlatLaf placeholder text for the empty name field.
        nameField.putClientProperty("JTextField.placeholderText",
                Ui.t("mapping.editor.namePlaceholder"));
        if (editing != null && editing.getName() != null) {
            nameField.setText(editing.getName());
        }
        grid.add(nameLabel, "alignx right");
        grid.add(nameField, "growx, wrap");

        for (TargetField target : MappingTargets.forKind(kind)) {
            grid.add(buildFieldLabel(target), "alignx right");
            grid.add(buildSourceCombo(target, sourceHeaders), "growx, wrap");
        }

        JScrollPane scroll = new JScrollPane(grid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        // Caps the visible rows at 360 pixels: a grid preferring 500 shows a 360-high viewport
        // with a scrollbar, one preferring 200 gets 208.
        scroll.setPreferredSize(new Dimension(480,
                Math.min(360, grid.getPreferredSize().height + 8)));
        return scroll;
    }

    private JLabel buildFieldLabel(TargetField target) {
        // Required targets get a " *" suffix; optional ones are greyed and carry a tooltip
        // instead.
        JLabel label = new JLabel(target.getDisplayLabel() + (target.isRequired() ? " *" : ""));
        if (!target.isRequired()) {
            label.setForeground(UIManager.getColor("Label.disabledForeground"));
            label.setToolTipText(Ui.t("mapping.editor.optional"));
        }
        return label;
    }

    private JComboBox<String> buildSourceCombo(TargetField target, List<String> sourceHeaders) {
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        model.addElement(MappingEditorSupport.notMapped());
        for (String header : sourceHeaders) {
            model.addElement(header);
        }
        JComboBox<String> combo = new JComboBox<>(model);

        // Pre-select: the stored column when editing, otherwise a header suggested by
        // name — only ever an existing header; otherwise the selection stays on
        // "not mapped".
        String preselect = existingSourceFor(target);
        // The suggestion is only tried when there is no stored column at all; a stored column that
        // is missing from the current headers is not replaced by a suggestion.
        if (preselect == null) {
            preselect = MappingEditorSupport.suggestSourceFor(target, sourceHeaders);
        }
        // Selects only a header that is actually in the list, so a stored or suggested name absent
        // from this file leaves the combo on not mapped instead of showing an item the model
        // lacks.
        if (headerPresent(model, preselect)) {
            combo.setSelectedItem(preselect);
        } else {
            combo.setSelectedIndex(NOT_MAPPED_INDEX);
        }

        // Registration happens while the rows are built, so onSave visits the combos in the order
        // MappingTargets.forKind returned them.
        combosByTargetId.put(target.getId(), combo);
        return combo;
    }

    /** The stored source header for {@code target} when editing, else {@code null}. */
    private String existingSourceFor(TargetField target) {
        return editing == null ? null : editing.sourceHeaderFor(target.getId());
    }

    private static boolean headerPresent(DefaultComboBoxModel<String> model, String header) {
        return header != null && model.getIndexOf(header) >= 0;
    }

    private JComponent buildButtons() {
        JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]8[]", "[]"));
        row.setOpaque(false);

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());

        JButton save = new JButton(Ui.t("mapping.editor.save"));
        save.putClientProperty("JButton.buttonType", "roundRect");
        save.addActionListener(e -> onSave());
        getRootPane().setDefaultButton(save);

        row.add(new JLabel(), "growx");
        row.add(cancel);
        row.add(save);
        return row;
    }

    private void onSave() {
        Map<String, String> selection = new LinkedHashMap<>();
        for (Map.Entry<String, JComboBox<String>> entry : combosByTargetId.entrySet()) {
            JComboBox<String> combo = entry.getValue();
            // Every target is put into the map, with null for not mapped, so collectColumns sees
            // all targets of the kind rather than only the mapped ones.
            selection.put(entry.getKey(),
                    combo.getSelectedIndex() == NOT_MAPPED_INDEX
                            ? null : (String) combo.getSelectedItem());
        }

        Map<String, String> columns = MappingEditorSupport.collectColumns(kind, selection);
        // The trimmed name goes to the mapping constructors, which may reject it with an
        // IllegalArgumentException handled below.
        String name = nameField.getText() == null ? "" : nameField.getText().trim();

        try {
            // An edited mapping keeps its id and creation time and gets the current time as its
            // second timestamp; a new one comes from ImportMapping.create.
            ImportMapping mapping = editing == null
                    ? ImportMapping.create(name, kind, columns)
                    : new ImportMapping(editing.getId(), name, kind, columns,
                    editing.getCreatedAt(), System.currentTimeMillis());
            // Saving comes before firing and disposing, so a failing save skips both and leaves
            // the dialog open.
            savedMapping = store.save(mapping);
            BusinessDataChanges.fire();
            dispose();
        } catch (IllegalArgumentException ex) {
            // Validation errors show their own message as a warning while the dialog stays open,
            // so the user's selections and name are kept.
            AppDialogs.show(this, Ui.t("mapping.editor.errorTitle"), ex.getMessage(),
                    AppDialogs.Kind.WARNING);
        } catch (IOException ex) {
            // Storage failures are wrapped in the localized save-failed text and shown as an
            // error; savedMapping stays unchanged.
            AppDialogs.show(this, Ui.t("mapping.editor.errorTitle"),
                    Ui.t("mapping.editor.saveFailed", ex.getMessage()),
                    AppDialogs.Kind.ERROR);
        }
    }
}
