package com.brirelio.view.main.center;

import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.i18n.I18n;
import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.pro.format.HumanReadableMoneyFormatter;
import com.brirelio.pro.mapping.ImportMapping;
import com.brirelio.pro.mapping.MappingCompatibility;
import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.mapping.MappingSuggestion;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.PaymentProfile;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.pro.ui.GenerationReportActions;
import com.brirelio.pro.ui.MappedGenerationRunner;
import com.brirelio.pro.ui.MappingEditorDialog;
import com.brirelio.pro.ui.ProfileSelectorRow;
import com.brirelio.pro.ui.ValidationReportAction;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.ExportFileNames;
import com.brirelio.view.GenerationView;
import com.brirelio.view.IGenerator;
import com.brirelio.view.custom.FlatDatePickerField;
import com.brirelio.view.custom.GenerationResultCard;
import com.brirelio.view.i18n.Ui;
import com.brirelio.view.i18n.UiDates;
import com.brirelio.view.main.MainFrame;

import java.awt.Dimension;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * The file generator tab: a CSV or Excel input, the payment type (credit transfer or direct
 * debit) with its version (and scheme), the execution or collection date, the column mapping
 * and the active profile; Generate writes the file through the main window's generator, which
 * reports back here ({@link GenerationView}) and the result card shows the count and total.
 */
public class FormPanel extends JPanel implements GenerationView {

    private final MainFrame owner;
    private final ActiveProfileService profiles = new ActiveProfileService();
    private final JRadioButton creditTransfer = new JRadioButton(Ui.t("fileGenerator.type.creditTransfer"), true);
    private final JRadioButton directDebit = new JRadioButton(Ui.t("fileGenerator.type.directDebit"));
    private final JTextField inputField = new JTextField();
    private final FlatDatePickerField dateField = new FlatDatePickerField(LocalDate.now(), null, new Dimension(32, 28));
    private final JLabel dateLabel = new JLabel();
    private final JLabel schemeLabel = new JLabel(Ui.t("fileGenerator.scheme"));
    private final JComboBox<PainVersion> painVersion = new JComboBox<>(new PainVersion[] {
            PainVersion.PAIN_001_001_09, PainVersion.PAIN_001_001_03, PainVersion.PAIN_001_001_02});
    private final JComboBox<DirectDebitVersion> directDebitVersion = new JComboBox<>(DirectDebitVersion.values());
    private final JComboBox<DirectDebitScheme> scheme = new JComboBox<>(DirectDebitScheme.values());
    private final JComboBox<ImportMapping> mapping = new JComboBox<>();
    private final JButton newMapping = new JButton(Ui.t("fileGenerator.mapping.new"));
    private final ProfileSelectorRow profileRow;
    private final GenerationReportActions reportActions;
    private final ValidationReportAction reportAction;
    private final GenerationResultCard resultCard = new GenerationResultCard();
    private final JButton generateButton = new JButton(Ui.t("fileGenerator.generate"));

    /** Mapping incompatibility of the current file and mapping; recomputed when either changes. */
    private boolean mappingIncompatible;
    private List<String> lastTable;

    public FormPanel(MainFrame owner) {
        super(new MigLayout("insets 24, fillx, wrap 2, hidemode 3", "[right][grow,fill]", "[]"));
        this.owner = owner;
        profileRow = new ProfileSelectorRow(profiles, new ProfileSelectorRow.Notifier() {
            @Override
            public void activationFailed(String message) {
                AppDialogs.show(FormPanel.this, Ui.t("fileGenerator.profile"), message, AppDialogs.Kind.ERROR);
            }

            @Override
            public void storeUnreadable(String userFacingMessage) {
                AppDialogs.show(FormPanel.this, Ui.t("fileGenerator.profile"), userFacingMessage, AppDialogs.Kind.WARNING);
            }
        });
        reportActions = new GenerationReportActions(owner::getGenerator);
        reportAction = new ValidationReportAction(owner, this);

        ButtonGroup type = new ButtonGroup();
        type.add(creditTransfer);
        type.add(directDebit);
        JPanel typeRow = new JPanel(new MigLayout("insets 0", "[][]", "[]"));
        typeRow.setOpaque(false);
        typeRow.add(creditTransfer);
        typeRow.add(directDebit);
        creditTransfer.addActionListener(e -> kindChanged());
        directDebit.addActionListener(e -> kindChanged());

        inputField.setEditable(false);
        inputField.putClientProperty("JTextField.placeholderText", Ui.t("fileGenerator.input.placeholder"));
        JButton browse = new JButton(Ui.t("fileGenerator.input.browse"));
        browse.addActionListener(e -> chooseInput());
        JPanel inputRow = new JPanel(new MigLayout("insets 0, fillx", "[grow,fill][]", "[]"));
        inputRow.setOpaque(false);
        inputRow.add(inputField);
        inputRow.add(browse);

        dateField.setDate(LocalDate.now());
        mapping.setRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value == null ? Ui.t("fileGenerator.mapping.standard")
                        : ((ImportMapping) value).getName(), index, isSelected, cellHasFocus);
            }
        });
        mapping.addActionListener(e -> checkMapping());
        newMapping.addActionListener(e -> createMapping());
        DefaultListCellRenderer versionRenderer = new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                Object shown = value instanceof PainVersion ? ((PainVersion) value).getSchemaId()
                        : value instanceof DirectDebitVersion ? ((DirectDebitVersion) value).getSchemaId() : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        };
        painVersion.setRenderer(versionRenderer);
        directDebitVersion.setRenderer(versionRenderer);
        generateButton.putClientProperty("JButton.buttonType", "roundRect");
        generateButton.addActionListener(e -> generate());

        JLabel title = new JLabel(Ui.t("fileGenerator.title"));
        title.putClientProperty("FlatLaf.style", "font: +6 bold;");
        add(title, "span 2, left, wrap 16");
        add(new JLabel(Ui.t("fileGenerator.type")));
        add(typeRow);
        add(new JLabel(Ui.t("fileGenerator.input")));
        add(inputRow);
        add(dateLabel);
        add(dateField, "growx 0, width 200!");
        add(new JLabel(Ui.t("fileGenerator.version")));
        JPanel versionRow = new JPanel(new MigLayout("insets 0, hidemode 3", "", "[]"));
        versionRow.setOpaque(false);
        versionRow.add(painVersion, "width 200!");
        versionRow.add(directDebitVersion, "width 200!");
        versionRow.add(schemeLabel, "gapleft 16");
        versionRow.add(scheme, "width 120!");
        add(versionRow);
        add(new JLabel(Ui.t("fileGenerator.mapping")));
        JPanel mappingRow = new JPanel(new MigLayout("insets 0, fillx", "[grow,fill][]", "[]"));
        mappingRow.setOpaque(false);
        mappingRow.add(mapping);
        mappingRow.add(newMapping);
        add(mappingRow);
        add(new JLabel(Ui.t("fileGenerator.profile")));
        add(profileRow);
        JPanel actions = new JPanel(new MigLayout("insets 0, hidemode 3", "[][][]", "[]"));
        actions.setOpaque(false);
        actions.add(generateButton);
        actions.add(reportAction.getButton());
        actions.add(reportActions.getComponent(), "gapleft 12");
        add(actions, "skip, gaptop 12");
        add(resultCard, "span 2, growx, gaptop 16");
        resultCard.setVisible(false);
        kindChanged();
    }

    /** The report button is usable with an input file and a mapping that fits it. */
    public static boolean validationReportReady(boolean hasInputFile, boolean mappingIncompatible) {
        return hasInputFile && !mappingIncompatible;
    }

    public static String mappingIncompatibleReason() {
        return Ui.t("fileGenerator.mapping.incompatible");
    }

    public boolean isSelectedMappingIncompatible() {
        return mappingIncompatible;
    }

    public boolean hasInputFile() {
        return !inputField.getText().trim().isEmpty();
    }

    public String getInputFilePath() {
        return inputField.getText().trim();
    }

    public LocalDate getExecutionDate() {
        return dateField.getDate();
    }

    public PainVersion getSelectedPainVersion() {
        return (PainVersion) painVersion.getSelectedItem();
    }

    public boolean isDirectDebitSelected() {
        return directDebit.isSelected();
    }

    public DirectDebitScheme getSelectedDirectDebitScheme() {
        return (DirectDebitScheme) scheme.getSelectedItem();
    }

    public ImportMapping getSelectedMapping() {
        return (ImportMapping) mapping.getSelectedItem();
    }

    public String getActiveProfileName() {
        PaymentProfile active = isDirectDebitSelected() ? profiles.resolveActiveCreditor() : profiles.resolveActiveDebtor();
        return active == null ? null : active.getName();
    }

    private PaymentKind kind() {
        return isDirectDebitSelected() ? PaymentKind.DIRECT_DEBIT : PaymentKind.CREDIT_TRANSFER;
    }

    private void kindChanged() {
        boolean dd = isDirectDebitSelected();
        painVersion.setVisible(!dd);
        directDebitVersion.setVisible(dd);
        scheme.setVisible(dd);
        schemeLabel.setVisible(dd);
        dateLabel.setText(dd ? Ui.t("fileGenerator.date.collection") : Ui.t("fileGenerator.date.execution"));
        fillLists(null);
        reportActions.clear();
        checkMapping();
        revalidate();
    }

    /** Refills the Columns and Profile lists, which Settings can change, keeping the chosen mapping. */
    public void refreshLists() {
        fillLists(getSelectedMapping());
    }

    /** Lists the saved mappings of the payment type, selecting {@code selected} when listed, and its profiles. */
    private void fillLists(ImportMapping selected) {
        mapping.removeAllItems();
        mapping.addItem(null);
        mappingsOf(new MappingStore(), kind()).forEach(mapping::addItem);
        select(selected);
        profileRow.showForKind(kind());
    }

    private static List<ImportMapping> mappingsOf(MappingStore store, PaymentKind kind) {
        List<ImportMapping> mappings = new ArrayList<>();
        if (store.isReadable()) {
            for (ImportMapping m : store.list()) {
                if (m.getKind() == kind) {
                    mappings.add(m);
                }
            }
        }
        return mappings;
    }

    /** The saved mapping of {@code kind} to preselect for a file with these headers: the one that fits, else null. */
    public static ImportMapping suggestedMapping(MappingStore store, PaymentKind kind, List<String> headers) {
        return MappingSuggestion.evaluate(mappingsOf(store, kind), headers).getMapping();
    }

    /** Selects the listed mapping with the id of {@code wanted}, the standard columns when it isn't listed. */
    private void select(ImportMapping wanted) {
        int index = 0;
        for (int i = 1; i < mapping.getItemCount(); i++) {
            if (wanted != null && mapping.getItemAt(i).getId().equals(wanted.getId())) {
                index = i;
            }
        }
        mapping.setSelectedIndex(index);
    }

    /** A new mapping from the input file's columns; once saved it is listed and selected. */
    private void createMapping() {
        List<String> headers;
        try {
            headers = headers();
        } catch (Exception e) {
            AppDialogs.show(this, Ui.t("fileGenerator.mapping"), e.getMessage(), AppDialogs.Kind.ERROR);
            return;
        }
        MappingEditorDialog editor = new MappingEditorDialog(SwingUtilities.getWindowAncestor(this), kind(), headers,
                new MappingStore());
        editor.setVisible(true);
        if (editor.getSavedMapping() != null) {
            fillLists(editor.getSavedMapping());
        }
    }

    private List<String> headers() throws Exception {
        return ((MappedGenerationRunner) owner.getGenerator()).readSourceHeaders(getInputFilePath());
    }

    private void chooseInput() {
        JFileChooser chooser = new JFileChooser(hasInputFile() ? new File(getInputFilePath()).getParentFile() : (File) null);
        chooser.setFileFilter(new FileNameExtensionFilter(Ui.t("fileGenerator.input.filter"), "csv", "xls", "xlsx"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            inputField.setText(chooser.getSelectedFile().getAbsolutePath());
            reportActions.clear();
            try {
                ImportMapping suggested = suggestedMapping(new MappingStore(), kind(), headers());
                if (suggested != null) {
                    select(suggested);
                }
            } catch (Exception e) {
                // An unreadable file gets no preselection; checkMapping and generation report it.
            }
            checkMapping();
        }
    }

    /** Reads the headers of the file to tell whether the selected mapping fits it. */
    private void checkMapping() {
        ImportMapping selected = getSelectedMapping();
        IGenerator generator = owner.getGenerator();
        mappingIncompatible = false;
        if (selected != null && hasInputFile() && generator instanceof MappedGenerationRunner) {
            try {
                mappingIncompatible = !MappingCompatibility.check(selected, headers()).isUsable();
            } catch (Exception e) {
                mappingIncompatible = true;
            }
        }
        reportAction.updateEnabled();
        generateButton.setEnabled(validationReportReady(hasInputFile(), mappingIncompatible));
        newMapping.setEnabled(hasInputFile() && generator instanceof MappedGenerationRunner);
    }

    private void generate() {
        LocalDate date = getExecutionDate();
        if (date == null || date.isBefore(LocalDate.now())) {
            AppDialogs.show(this, Ui.t("fileGenerator.title"), Ui.t("fileGenerator.date.invalid"), AppDialogs.Kind.WARNING);
            return;
        }
        boolean dd = isDirectDebitSelected();
        JFileChooser chooser = new JFileChooser(new File(getInputFilePath()).getParentFile());
        chooser.setSelectedFile(new File(new File(getInputFilePath()).getParentFile(), ExportFileNames.suggested(dd)));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String input = getInputFilePath();
        String output = chooser.getSelectedFile().getAbsolutePath();
        PainVersion version = getSelectedPainVersion();
        DirectDebitVersion ddVersion = (DirectDebitVersion) directDebitVersion.getSelectedItem();
        DirectDebitScheme ddScheme = getSelectedDirectDebitScheme();
        ImportMapping selected = getSelectedMapping();
        reportActions.prepare(input, output, date, version, dd, ddScheme, selected, getActiveProfileName());
        resultCard.setVisible(false);
        generateButton.setEnabled(false);
        IGenerator generator = owner.getGenerator();
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                if (selected != null && generator instanceof MappedGenerationRunner) {
                    MappedGenerationRunner mapped = (MappedGenerationRunner) generator;
                    if (dd) {
                        mapped.generateDirectDebitWithMapping(input, output, date, ddScheme, ddVersion, selected);
                    } else {
                        mapped.generateWithMapping(input, output, date, version, selected);
                    }
                } else if (dd) {
                    generator.generateDirectDebit(input, output, date, ddScheme, ddVersion);
                } else {
                    generator.generate(input, output, date, version);
                }
                return null;
            }

            @Override
            protected void done() {
                generateButton.setEnabled(true);
            }
        }.execute();
    }

    @Override
    public void showTableResult(List<String> resultData) {
        lastTable = resultData;
    }

    @Override
    public void showSuccessMessage(String message, String path) {
        SwingUtilities.invokeLater(() -> {
            boolean dd = isDirectDebitSelected();
            resultCard.setOutcome(message, "circle-check.svg", "App.successColor");
            resultCard.setFile(new File(path));
            resultCard.setCountTitle(dd ? Ui.t("fileGenerator.result.collections") : Ui.t("fileGenerator.result.payments"));
            resultCard.setDateTitle(dd ? Ui.t("fileGenerator.date.collection") : Ui.t("fileGenerator.date.execution"));
            if (lastTable != null) {
                LocalDate date = getExecutionDate();
                resultCard.setStats(lastTable.get(0),
                        HumanReadableMoneyFormatter.format(lastTable.get(1), HumanReadableMoneyFormatter.EUR, I18n.language()),
                        date == null ? "" : UiDates.mediumDate().format(date));
            }
            resultCard.setXsdPassed(dd ? ((DirectDebitVersion) directDebitVersion.getSelectedItem()).getSchemaId()
                    : getSelectedPainVersion().getSchemaId());
            resultCard.setVisible(true);
            reportActions.onGenerationSucceeded();
            revalidate();
        });
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        SwingUtilities.invokeLater(() -> {
            resultCard.setVisible(false);
            if (!reportActions.onGenerationFailed(errorMessage, isDirectDebitSelected())) {
                AppDialogs.show(this, GeneratorText.t("generation.failed"), errorMessage, AppDialogs.Kind.ERROR);
            }
        });
    }
}
