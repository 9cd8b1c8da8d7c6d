/*
 * Collects one customer and its direct-debit mandate in a document-modal Swing form, then saves
 * them through the collections workspace service. With no existing mandate the form adds a new
 * customer with that mandate; with one, it updates that mandate by its id. Both constructors pass
 * through one private constructor, which registers the fields with the error highlighter, builds
 * the layout and, in edit mode, fills the form. On save, every field is copied into a
 * NewCustomerMandate. Success stores the result for saved() and closes the dialog, while a
 * validation exception highlights the named fields and lists the issues in place.
 */
package com.brirelio.pro.collections.ui;

import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.pro.collections.CollectionsWorkspaceService;
import com.brirelio.pro.collections.MandateUsage;
import com.brirelio.pro.collections.NewCustomerMandate;
import com.brirelio.pro.collections.export.CollectionValidationException;
import com.brirelio.pro.collections.model.Customer;
import com.brirelio.pro.collections.model.Mandate;
import com.brirelio.pro.collections.model.MandateStatus;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.custom.FlatDatePickerField;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.time.LocalDate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * "Add customer with mandate" / "Edit mandate" dialog. The form maps onto
 * {@link NewCustomerMandate} and is saved through {@link CollectionsWorkspaceService}.
 * Once the mandate has been exported, the reference and the scheme are locked,
 * with a note explaining why.
 */
final class MandateDialog extends JDialog {

    private final CollectionsWorkspaceService service;
    private final String creditorProfileId;
    /**
     * Null means add mode. It selects the title, heading, button label, whether the status row
     * appears, and which service method save calls.
     */
    private final Mandate existing;
    /**
     * Decides whether reference and scheme are locked and whether the drafts note is shown. Add
     * mode passes new MandateUsage(0, 0).
     */
    private final MandateUsage usage;

    private final JTextField customerName = new JTextField(28);
    private final JTextField externalId = new JTextField(28);
    private final JTextField reference = new JTextField(28);
    private final JTextField iban = new JTextField(28);
    private final JTextField bic = new JTextField(28);
    private final FlatDatePickerField signatureDate;
    private final JComboBox<DirectDebitScheme> scheme =
            new JComboBox<>(DirectDebitScheme.values());
    /**
     * Only laid out in edit mode. In add mode save sends a null status, whatever this combo holds.
     */
    private final JComboBox<MandateStatus> status = new JComboBox<>(MandateStatus.values());
    private final JTextField defaultAmount = new JTextField(12);
    private final JTextField defaultRemittance = new JTextField(28);
    /**
     * Hidden until a validation failure, when showProblems fills it with the issue list and makes
     * it visible.
     */
    private final JLabel problems = new JLabel();
    /**
     * Links the issue keys registered in registerFields to their components. Its show call returns
     * the component that showProblems focuses.
     */
    private final FieldErrorHighlighter fieldErrors = new FieldErrorHighlighter();

    /**
     * Stays null unless the service call in save returns. A caller reading saved() after Cancel,
     * Escape or a failed save gets null.
     */
    private Mandate saved;

    /** Add: creates a customer with this mandate. */
    MandateDialog(Window owner, CollectionsWorkspaceService service, String creditorProfileId) {
        // The creditor profile comes from the caller, because there is no mandate to take it from.
        this(owner, service, creditorProfileId, null, null, new MandateUsage(0, 0));
    }

    /** Edit an existing mandate and its customer. */
    MandateDialog(Window owner, CollectionsWorkspaceService service, Mandate mandate,
                  Customer customer, MandateUsage usage) {
        // The mandate must not be null: its creditor profile id is read before delegating.
        this(owner, service, mandate.getCreditorProfileId(), mandate, customer, usage);
    }

    private MandateDialog(Window owner, CollectionsWorkspaceService service,
                          String creditorProfileId, Mandate existing, Customer customer,
                          MandateUsage usage) {
        super(owner, existing == null ? Ui.t("collections.mandate.dialog.addTitle")
                : Ui.t("collections.mandate.dialog.editTitle"), ModalityType.DOCUMENT_MODAL);
        this.service = service;
        this.creditorProfileId = creditorProfileId;
        this.existing = existing;
        this.usage = usage;
        this.signatureDate = new FlatDatePickerField(null, LocalDate.now(),
                new Dimension(28, 24));

        registerFields();
        setContentPane(buildContent());
        // Runs after buildContent, so the status renderer is installed before a value is selected.
        if (existing != null) {
            fill(existing, customer);
        }
        // Escape closes the dialog like Cancel, without saving.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
        // Uses the packed size as the floor so the two-column form cannot be squeezed. A later
        // pack in showProblems can still grow the window.
        setMinimumSize(getSize());
        setLocationRelativeTo(owner);
    }

    Mandate saved() {
        return saved;
    }

    private void registerFields() {
        fieldErrors.register("customerName", customerName);
        fieldErrors.register("externalId", externalId);
        fieldErrors.register("mandateReference", reference);
        fieldErrors.register("debtorIban", iban);
        fieldErrors.register("debtorBic", bic);
        // Registers the picker's inner text field, so the highlight and focus land on the editable
        // part.
        fieldErrors.register("signatureDate", signatureDate.getTextField());
        fieldErrors.register("scheme", scheme);
        fieldErrors.register("defaultAmount", defaultAmount);
        fieldErrors.register("defaultRemittance", defaultRemittance);
    }

    /**
     * Text placed beside the scheme combo. schemeHint supplies its tooltip.
     */
    static String schemeSummary() {
        return Ui.t("collections.mandate.scheme.summary");
    }

    static String schemeHint() {
        return Ui.t("collections.mandate.scheme.hint");
    }

    private JComponent buildContent() {
        // Two columns with right-aligned labels, a 12px gap and a growing field column. With wrap
        // 2, every label and field must be added as a pair, and full-width rows use span 2, or the
        // rows shift out of line.
        JPanel root = new JPanel(new MigLayout("insets 20, wrap 2, fillx",
                "[right]12[grow,fill]"));

        JLabel title = new JLabel(existing == null ? Ui.t("collections.mandate.dialog.addHeading")
                : Ui.t("collections.mandate.dialog.editHeading"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title, "span 2, left, wrap 4");
        root.add(subtitle(existing == null
                ? Ui.t("collections.mandate.dialog.addSubtitle")
                : Ui.t("collections.mandate.dialog.editSubtitle")),
                "span 2, left, wrap 14");

        customerName.putClientProperty("JTextField.placeholderText",
                Ui.t("collections.mandate.placeholder.customerName"));
        externalId.putClientProperty("JTextField.placeholderText",
                Ui.t("collections.mandate.placeholder.optional"));
        reference.putClientProperty("JTextField.placeholderText", Ui.t("collections.mandate.placeholder.reference"));
        bic.putClientProperty("JTextField.placeholderText",
                Ui.t("collections.mandate.placeholder.optional"));
        defaultAmount.putClientProperty("JTextField.placeholderText",
                Ui.t("collections.mandate.placeholder.defaultAmount"));
        defaultRemittance.putClientProperty("JTextField.placeholderText",
                Ui.t("collections.mandate.placeholder.optional"));

        root.add(new JLabel(Ui.t("collections.mandate.field.customerName")));
        root.add(customerName);
        root.add(new JLabel(Ui.t("collections.mandate.field.customerReference")));
        root.add(externalId);
        root.add(new JLabel(Ui.t("collections.mandate.field.mandateReference")));
        root.add(reference);
        root.add(new JLabel(Ui.t("collections.mandate.field.debtorIban")));
        root.add(iban);
        root.add(new JLabel(Ui.t("collections.mandate.field.debtorBic")));
        root.add(bic);
        root.add(new JLabel(Ui.t("collections.mandate.field.signatureDate")));
        root.add(signatureDate);
        root.add(new JLabel(Ui.t("collections.mandate.field.scheme")));
        scheme.setToolTipText(schemeHint());
        // split 2 shares this cell between the combo and the summary label that follows, without
        // growing the combo.
        root.add(scheme, "growx 0, split 2");
        root.add(subtitle(schemeSummary()), "gapleft 10");
        if (existing != null) {
            status.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                              boolean isSelected, boolean cellHasFocus) {
                    // Shows each status through getLabel instead of the enum's default text. A
                    // value that is not a MandateStatus, such as null, is passed through
                    // unchanged.
                    Object label = value instanceof MandateStatus
                            ? ((MandateStatus) value).getLabel() : value;
                    return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
                }
            });
            root.add(new JLabel(Ui.t("collections.mandate.field.status")));
            root.add(status, "growx 0");
        }
        root.add(new JLabel(Ui.t("collections.mandate.field.defaultAmount")));
        root.add(defaultAmount, "growx 0, w 120!");
        root.add(new JLabel(Ui.t("collections.mandate.field.defaultRemittance")));
        root.add(defaultRemittance);

        // An exported mandate keeps its reference and scheme: lock the fields and say why.
        if (usage.isExported()) {
            // Made non-editable rather than disabled, so the value stays readable. save still
            // sends its text unchanged.
            reference.setEditable(false);
            reference.setToolTipText(Ui.t("collections.mandate.lockedHint"));
            scheme.setEnabled(false);
            scheme.setToolTipText(Ui.t("collections.mandate.lockedHint"));
            root.add(subtitle(wrap(Ui.t("collections.mandate.lockedNote"))),
                    "span 2, left, gaptop 10");
        }
        // Ui.count receives the number of draft collections, so the note can name how many drafts
        // use this mandate.
        if (usage.getDraftCollections() > 0) {
            int drafts = usage.getDraftCollections();
            root.add(subtitle(wrap(Ui.count("collections.mandate.usedInDrafts", drafts))),
                    "span 2, left, gaptop 6");
        }

        // Styled through the FlatLaf client property so the text takes the application's error
        // colour.
        problems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        problems.setVisible(false);
        root.add(problems, "span 2, left, gaptop 10");

        JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());
        JButton save = new JButton(existing == null ? Ui.t("collections.mandate.button.add")
                : Ui.t("collections.mandate.button.save"));
        save.addActionListener(e -> save());
        // Enter anywhere in the dialog triggers save.
        getRootPane().setDefaultButton(save);

        JPanel buttons = new JPanel(new MigLayout("insets 0", "[grow][]8[]"));
        buttons.setOpaque(false);
        // An empty growing label fills the first column, pushing Cancel and Save to the right
        // edge.
        buttons.add(new JLabel(), "growx");
        buttons.add(cancel);
        buttons.add(save);
        root.add(buttons, "span 2, growx, gaptop 16");
        return root;
    }

    private void fill(Mandate mandate, Customer customer) {
        // A missing customer leaves both customer fields empty. Nullable strings pass through
        // nonNull so no field receives null.
        customerName.setText(customer == null ? "" : customer.getName());
        externalId.setText(customer == null ? "" : nonNull(customer.getExternalId()));
        reference.setText(mandate.getReference());
        iban.setText(mandate.getDebtorIban());
        bic.setText(nonNull(mandate.getDebtorBic()));
        // The stored date is a string, parsed with LocalDate.parse. It must be in ISO yyyy-MM-dd
        // form, or a DateTimeParseException escapes the constructor.
        signatureDate.setDate(mandate.getSignatureDate() == null ? null
                : LocalDate.parse(mandate.getSignatureDate()));
        scheme.setSelectedItem(mandate.getScheme());
        status.setSelectedItem(mandate.getStatus());
        defaultAmount.setText(nonNull(mandate.getDefaultAmount()));
        defaultRemittance.setText(nonNull(mandate.getDefaultRemittance()));
        // Clears any highlight left from filling, so the form opens without error marks.
        fieldErrors.clearAll();
    }

    private void save() {
        // Field texts go over untrimmed and unchecked. All validation belongs to the service,
        // which reports problems as a CollectionValidationException.
        NewCustomerMandate input = new NewCustomerMandate();
        input.creditorProfileId = creditorProfileId;
        input.customerName = customerName.getText();
        input.externalId = externalId.getText();
        input.mandateReference = reference.getText();
        input.debtorIban = iban.getText();
        input.debtorBic = bic.getText();
        input.signatureDate = signatureDate.getDate();
        input.scheme = (DirectDebitScheme) scheme.getSelectedItem();
        input.defaultAmount = defaultAmount.getText();
        input.defaultRemittance = defaultRemittance.getText();
        input.status = existing == null ? null : (MandateStatus) status.getSelectedItem();
        try {
            // Edit mode updates by the existing mandate's id. Add mode creates both the customer
            // and the mandate.
            saved = existing == null ? service.addCustomerWithMandate(input)
                    : service.updateCustomerWithMandate(existing.getId(), input);
            // Closes only on success. After either kind of failure the dialog stays open with the
            // user's input intact.
            dispose();
        } catch (CollectionValidationException ex) {
            showProblems(ex);
        } catch (IOException ex) {
            // Storage errors are shown as a modal error, with the exception message inserted into
            // the text.
            AppDialogs.show(this, Ui.t("collections.mandate.notSaved.title"),
                    Ui.t("collections.mandate.notSaved.message", ex.getMessage()),
                    AppDialogs.Kind.ERROR);
        }
    }

    private void showProblems(CollectionValidationException ex) {
        // Highlight every invalid field, list the issues and focus the first invalid field.
        JComponent firstInvalid = fieldErrors.show(ex.getIssues());
        // The issue list is rendered as HTML 520px wide, matching the width of the notes built by
        // wrap.
        problems.setText(CollectionsPanel.issuesHtml(ex.getIssues(), 520));
        problems.setVisible(true);
        // Re-packs so the newly visible problems label fits. The earlier minimum size keeps the
        // dialog from shrinking.
        pack();
        if (firstInvalid != null) {
            firstInvalid.requestFocusInWindow();
        }
    }

    private static JLabel subtitle(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(UIManager.getColor("Label.disabledForeground"));
        return label;
    }

    private static String wrap(String text) {
        // The text is escaped before it is wrapped, so any markup characters in a translation show
        // literally. The fixed-width div makes Swing wrap long notes at 520px.
        return "<html><div style='width:520px'>"
                + CollectionsPanel.escape(text) + "</div></html>";
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
