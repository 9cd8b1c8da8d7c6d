/*
 * Swing modal dialog that collects a beneficiary's name, bank details, reference, postal address
 * and payment defaults, then asks the workspace service to add or update it. The constructor
 * registers the inputs with the field-error helper, builds the layout, pre-fills the fields when a
 * beneficiary is edited, then packs. Saving turns the raw field texts into a BeneficiaryInput. A
 * validation exception keeps the dialog open with per-field markers and an HTML summary, an I/O
 * failure shows an error dialog, and success stores the result and disposes. Package-private
 * accessors expose the key fields and the problems label to the rest of the package.
 */
package com.brirelio.pro.payments.ui;

import com.brirelio.model.PostalAddress;
import com.brirelio.pro.payments.BeneficiaryInput;
import com.brirelio.pro.payments.BeneficiaryUsage;
import com.brirelio.pro.payments.PaymentValidationException;
import com.brirelio.pro.payments.PaymentsWorkspaceService;
import com.brirelio.pro.payments.model.Beneficiary;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.i18n.Ui;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Modal for adding or editing a beneficiary. On save, {@link #saved()} holds
 * the stored beneficiary and the dialog is disposed; on an invalid input the
 * blockers are shown in place and the dialog stays open.
 */
final class BeneficiaryDialog extends JDialog {

    /**
     * Only save() uses it, calling add or update depending on whether a beneficiary is being
     * edited.
     */
    private final PaymentsWorkspaceService service;
    /**
     * Null means add mode; it picks the titles, the save button label, whether fields are
     * pre-filled and which service call save makes.
     */
    private final Beneficiary existing;
    /**
     * Read only while building the content, to decide whether the draft-batch note appears.
     */
    private final BeneficiaryUsage usage;

    private final JTextField name = new JTextField(28);
    private final JTextField iban = new JTextField(28);
    private final JTextField bic = new JTextField(28);
    private final JTextField reference = new JTextField(28);

    /**
     * All five address fields are registered under the single "address" key, so one address issue
     * marks them together.
     */
    private final JTextField street = new JTextField(20);
    private final JTextField building = new JTextField(5);
    private final JTextField postcode = new JTextField(7);
    private final JTextField town = new JTextField(16);
    private final JTextField country = new JTextField(3);

    private final JTextField defaultAmount = new JTextField(12);
    private final JTextField defaultRemittance = new JTextField(28);

    /**
     * Hidden until a save fails validation; it then holds the HTML list of issues.
     */
    private final JLabel problems = new JLabel();
    private final PaymentFieldErrors fieldErrors = new PaymentFieldErrors();

    /**
     * Stays null until a service call returns; Cancel and Escape dispose without touching it,
     * which is how callers tell a cancel.
     */
    private Beneficiary saved;

    /** Add a new beneficiary. */
    BeneficiaryDialog(final Window owner, final PaymentsWorkspaceService service) {
        // A usage of zero draft batches means the add dialog never shows the "used in drafts"
        // note.
        this(owner, service, null, new BeneficiaryUsage(0, 0));
    }

    /**
     * On {@code beneficiary} != null, reopen it for edition; {@code usage} tells
     * in how many draft batches it appears, which is noted in the dialog.
     */
    BeneficiaryDialog(final Window owner, final PaymentsWorkspaceService service,
                      final Beneficiary beneficiary, final BeneficiaryUsage usage) {
        // The title must be chosen inline because the super call has to come first; it mirrors the
        // heading built in buildContent.
        super(owner, beneficiary == null ? Ui.t("payments.beneficiary.addTitle")
                        : Ui.t("payments.beneficiary.editTitle"),
                Dialog.ModalityType.DOCUMENT_MODAL);
        this.service = service;
        this.existing = beneficiary;
        this.usage = usage;
        // The inputs are registered before fill, whose closing clearAll then resets markers on
        // every registered field.
        registerFields();
        setContentPane(buildContent());
        if (existing != null) {
            fill(existing);
        }
        // Close on Escape.
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Packing before setting the minimum size pins the dialog's minimum to its natural layout;
        // showProblems packs again when the error label appears.
        pack();
        setMinimumSize(getSize());
        setLocationRelativeTo(owner);
    }

    /**
     * @return the saved beneficiary, or null if the dialog was cancelled.
     */
    Beneficiary saved() {
        return saved;
    }

    /**
     * Maps each issue key to the inputs that fieldErrors marks, and can return for focus, when
     * showProblems runs.
     */
    private void registerFields() {
        fieldErrors.register("name", name);
        fieldErrors.register("iban", iban);
        fieldErrors.register("bic", bic);
        fieldErrors.register("reference", reference);
        fieldErrors.register("address", street, building, postcode, town, country);
        fieldErrors.register("defaultAmount", defaultAmount);
        fieldErrors.register("defaultRemittance", defaultRemittance);
    }

    private JComponent buildContent() {
        // Two columns with right-aligned labels and growing fields; "wrap 2" starts a new row
        // after every second add, so the blank JLabels below fill the label column to keep the
        // address rows and notes under the fields.
        final JPanel root = new JPanel(new MigLayout("insets 20, wrap 2, fillx",
                "[right]12[grow,fill]"));

        final JLabel title = new JLabel(existing == null ? Ui.t("payments.beneficiary.addTitle")
                : Ui.t("payments.beneficiary.editTitle"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));
        root.add(title, "span 2, left, wrap 4");
        root.add(subtitle(existing == null
                        ? Ui.t("payments.beneficiary.addSubtitle")
                        : Ui.t("payments.beneficiary.editSubtitle")),
                "span 2, left, wrap 14");

        name.putClientProperty("JTextField.placeholderText",
                Ui.t("payments.beneficiary.name.placeholder"));
        bic.putClientProperty("JTextField.placeholderText",
                Ui.t("payments.beneficiary.optional"));
        reference.putClientProperty("JTextField.placeholderText",
                Ui.t("payments.beneficiary.reference.placeholder"));
        street.putClientProperty("JTextField.placeholderText", Ui.t("payments.beneficiary.street"));
        building.putClientProperty("JTextField.placeholderText", Ui.t("payments.beneficiary.building"));
        postcode.putClientProperty("JTextField.placeholderText",
                Ui.t("payments.beneficiary.postcode"));
        town.putClientProperty("JTextField.placeholderText", Ui.t("payments.beneficiary.town"));
        country.putClientProperty("JTextField.placeholderText", "FR");
        country.setToolTipText(Ui.t("payments.beneficiary.country.tooltip"));
        defaultAmount.putClientProperty("JTextField.placeholderText",
                Ui.t("payments.beneficiary.defaultAmount.placeholder"));
        defaultRemittance.putClientProperty("JTextField.placeholderText",
                Ui.t("payments.beneficiary.optional"));

        root.add(new JLabel(Ui.t("payments.beneficiary.name")));
        root.add(name);
        root.add(new JLabel("IBAN"));
        root.add(iban);
        root.add(new JLabel("BIC"));
        root.add(bic);
        root.add(new JLabel(Ui.t("payments.beneficiary.reference")));
        root.add(reference);

        root.add(new JLabel(Ui.t("payments.beneficiary.address")));
        final JPanel streetRow = new JPanel(new MigLayout("insets 0",
                "[grow,fill]6[60!]"));
        streetRow.setOpaque(false);
        streetRow.add(street);
        streetRow.add(building);
        root.add(streetRow);
        root.add(new JLabel());
        final JPanel townRow = new JPanel(new MigLayout("insets 0",
                "[90!]6[grow,fill]6[50!]"));
        townRow.setOpaque(false);
        townRow.add(postcode);
        townRow.add(town);
        townRow.add(country);
        root.add(townRow);
        root.add(new JLabel());
        root.add(subtitle(wrap(Ui.t("payments.beneficiary.address.note"))));

        root.add(new JLabel(Ui.t("payments.beneficiary.defaultAmount")), "gaptop 6");
        // "growx 0" and "w 120!" keep the amount field at a fixed 120 px instead of stretching
        // with the column.
        root.add(defaultAmount, "growx 0, w 120!, gaptop 6");
        root.add(new JLabel(Ui.t("payments.beneficiary.defaultRemittance")));
        root.add(defaultRemittance);
        root.add(new JLabel());
        root.add(subtitle(wrap(Ui.t("payments.beneficiary.defaults.note"))));

        // Shown only when the beneficiary sits in at least one draft batch; with 3 drafts the
        // count form of the message receives 3.
        if (usage.getDraftBatches() > 0) {
            final int drafts = usage.getDraftBatches();
            root.add(subtitle(wrap(Ui.count("payments.beneficiary.usedInDrafts", drafts))),
                    "span 2, left, gaptop 10");
        }

        // The error color comes from a look-and-feel style property rather than a fixed color.
        problems.putClientProperty("FlatLaf.style", "foreground: $App.errorColor;");
        problems.setVisible(false);
        root.add(problems, "span 2, left, gaptop 10");

        final JButton cancel = new JButton(Ui.t("common.cancel"));
        cancel.addActionListener(e -> dispose());
        // In add mode the button reuses the add title as its label.
        final JButton save = new JButton(existing == null ? Ui.t("payments.beneficiary.addTitle")
                : Ui.t("payments.beneficiary.saveChanges"));
        save.addActionListener(e -> save());
        // Making save the default button lets Enter trigger save from any field.
        getRootPane().setDefaultButton(save);
        // The empty growing label pushes Cancel and Save to the right edge.
        final JPanel buttons = new JPanel(new MigLayout("insets 0", "[grow][]8[]"));
        buttons.setOpaque(false);
        buttons.add(new JLabel(), "growx");
        buttons.add(cancel);
        buttons.add(save);
        root.add(buttons, "span 2, growx, gaptop 16");
        return root;
    }

    /**
     * Null strings become empty text, and a null address leaves the five address fields blank;
     * clearAll at the end removes any marker left on the fields.
     */
    private void fill(final Beneficiary beneficiary) {
        name.setText(nonNull(beneficiary.getName()));
        iban.setText(nonNull(beneficiary.getIban()));
        bic.setText(nonNull(beneficiary.getBic()));
        reference.setText(nonNull(beneficiary.getReference()));
        final PostalAddress address = beneficiary.getAddress();
        if (address != null) {
            street.setText(nonNull(address.getStreet()));
            building.setText(nonNull(address.getBuildingNumber()));
            postcode.setText(nonNull(address.getPostcode()));
            town.setText(nonNull(address.getTown()));
            country.setText(nonNull(address.getCountry()));
        }
        defaultAmount.setText(nonNull(beneficiary.getDefaultAmount()));
        defaultRemittance.setText(nonNull(beneficiary.getDefaultRemittance()));
        fieldErrors.clearAll();
    }

    /**
     * Takes the field texts as typed, with no trimming, and always builds a PostalAddress even
     * when all five parts are empty; checking is left to the service.
     */
    BeneficiaryInput input() {
        final BeneficiaryInput input = new BeneficiaryInput(name.getText(), iban.getText(), bic.getText());
        input.reference = reference.getText();
        input.address = new PostalAddress(street.getText(), building.getText(),
                postcode.getText(), town.getText(), country.getText());
        input.defaultAmount = defaultAmount.getText();
        input.defaultRemittance = defaultRemittance.getText();
        return input;
    }

    /**
     * saved is assigned only when the service call returns, so on either exception it keeps its
     * previous value and the dialog stays open for another try.
     */
    void save() {
        try {
            saved = existing == null ? service.addBeneficiary(input())
                    : service.updateBeneficiary(existing.getId(), input());
            dispose();
        } catch (final PaymentValidationException e) {
            showProblems(e);
        } catch (final IOException e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null to the message format.
            AppDialogs.show(this, Ui.t("payments.beneficiary.saveFailed.title"),
                    Ui.t("payments.beneficiary.saveFailed.message", String.valueOf(e.getMessage())),
                    AppDialogs.Kind.ERROR);
        }
    }

    private void showProblems(final PaymentValidationException e) {
        // Marks the invalid inputs and returns the first of them, or null, which then receives
        // focus.
        final JComponent firstInvalid = fieldErrors.show(e.getIssues());
        // Giving the div a fixed 520 px width makes the HTML label wrap instead of widening the
        // dialog.
        problems.setText(PaymentsUi.issuesHtml(e.getIssues()).replace("<div>", "<div style='width:520px'>"));
        problems.setVisible(true);
        // Repacks so the newly visible problems label gets room.
        pack();
        if (firstInvalid != null) {
            firstInvalid.requestFocusInWindow();
        }
    }

    /**
     * These accessors expose internal widgets to code in the same package.
     */
    JTextField nameField() {
        return name;
    }

    JTextField ibanField() {
        return iban;
    }

    JTextField bicField() {
        return bic;
    }

    JTextField townField() {
        return town;
    }

    JLabel problemsLabel() {
        return problems;
    }

    private static JLabel subtitle(final String text) {
        final JLabel label = new JLabel(text);
        // The disabled foreground color gives notes and subtitles a muted look.
        label.setForeground(UIManager.getColor("Label.disabledForeground"));
        return label;
    }

    private static String wrap(final String text) {
        // Notes are wrapped as HTML at 460 px so long translated text does not widen the dialog.
        return PaymentsUi.wrapHtml(text, 460);
    }

    private static String nonNull(final String value) {
        return value == null ? "" : value;
    }
}
