package com.brirelio.view.custom;

import com.brirelio.view.ExternalLinks;
import com.brirelio.view.SvgIcons;
import com.brirelio.view.i18n.Ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Card showing the outcome of the last file generation: a status row with an icon, a shortcut
 * to the generated file (opened in the default application), a link opening its containing
 * folder, a row of stats (transaction count, total amount, execution date), and an optional
 * line confirming the file passed XSD schema validation (see {@link #setXsdPassed}). The card
 * carries the styling defined in {@link Cards}.
 */
public class GenerationResultCard extends JPanel {

    /** Label shown in the XSD confirmation line, once an XSD validation pass has succeeded. */
    public static String xsdPassedText() {
        return Ui.t("generation.result.xsdPassed");
    }

    /** "Show in folder" link label, so it stays in one place for every consumer. */
    public static String showInFolderText() {
        return Ui.t("generation.result.showInFolder");
    }

    private final JLabel title = new JLabel();
    private final JLabel fileLink = new JLabel();
    /**
     * The text is read once at construction; a language change takes effect only after a restart.
     */
    private final JLabel showInFolder = new JLabel(showInFolderText());
    private final JLabel countTitle = new JLabel(Ui.t("generation.result.transactions"));
    private final JLabel dateTitle = new JLabel(Ui.t("generation.result.executionDate"));
    private final JLabel count = new JLabel();
    private final JLabel amount = new JLabel();
    private final JLabel date = new JLabel();
    /** Confirmation row shown only once an XSD validation pass has succeeded. */
    private final JPanel xsdRow = new JPanel(new MigLayout("insets 0, gapx 0, hidemode 3", "[]18[]", "[]"));
    private final JLabel xsdSchema = new JLabel();

    private File file;
    /**
     * Reads the field at click time, so it follows later setFile calls. Once replaced through
     * setLinkTarget, the file field no longer drives the links.
     */
    private Supplier<File> linkTarget = () -> file;

    public GenerationResultCard() {
        // hidemode 3 lets the hidden XSD row and hidden links take no space.
        super(new MigLayout("fillx, insets 20, hidemode 3",
                "[grow,fill]",
                "[]12[]"));
        putClientProperty("FlatLaf.style", "arc:16");
        Cards.refreshCardAppearance(this);

        add(createHeader(), "growx, wrap");
        add(createStats(), "growx, wrap");
        add(createXsdConfirmationRow(), "growx, wrap");
    }

    @Override
    public void updateUI() {
        // The JPanel constructor already calls updateUI before this subclass's fields exist, so
        // this override must not touch instance fields. super.updateUI resets colours and borders
        // to the look-and-feel defaults, so the card styling is applied again after it.
        super.updateUI();
        Cards.refreshCardAppearance(this);
    }

    /** Status label shown at the top of the card. */
    public JLabel getTitleLabel() {
        return title;
    }

    /** Sets the status text and its leading icon, tinted with the given color key. */
    public void setOutcome(String text, String iconName, String colorKey) {
        title.setText(text);
        title.setIcon(SvgIcons.linkIcon(iconName, colorKey));
    }

    /**
     * Shows the generated file: its name opens the file in the default application, the
     * "show in folder" link opens the containing folder. Pass {@code null} to hide both links.
     */
    public void setFile(File file) {
        this.file = file;
        boolean present = file != null;
        fileLink.setText(present ? file.getName() : "");
        // This replaces the generic "open file" tooltip set in createHeader with the full path. A
        // null file clears the tooltip entirely.
        fileLink.setToolTipText(present ? file.getPath() : null);
        fileLink.setVisible(present);
        showInFolder.setVisible(present);
    }

    /**
     * Overrides how the file and "show in folder" links resolve their target; by default they
     * use the file given to {@link #setFile}.
     */
    public void setLinkTarget(Supplier<File> target) {
        linkTarget = target;
    }

    /** Sets the transaction-count title label. */
    public void setCountTitle(String text) {
        countTitle.setText(text);
    }

    /** Sets the execution-date title label. */
    public void setDateTitle(String text) {
        dateTitle.setText(text);
    }

    /**
     * Sets the three stat values — transaction count, total amount and execution date —
     * already formatted for display. Each title label is configured independently via
     * {@link #setCountTitle} and {@link #setDateTitle}.
     */
    public void setStats(String countValue, String amountValue, String dateValue) {
        count.setText(countValue);
        amount.setText(amountValue);
        date.setText(dateValue);
    }

    /** Empties the stat values. */
    public void clearStats() {
        setStats("", "", "");
    }

    /**
     * Shows the XSD validation confirmation line — a check icon, the "schema passed" text and
     * the schema name — or hides it again when {@code schemaName} is {@code null} or blank.
     */
    public void setXsdPassed(String schemaName) {
        // Whitespace-only names also hide the row. The previous schema text stays on the label but
        // is not shown.
        if (schemaName == null || schemaName.trim().isEmpty()) {
            xsdRow.setVisible(false);
            return;
        }
        xsdSchema.setText(schemaName);
        xsdRow.setVisible(true);
    }

    /** Adds a component at the bottom of the card. */
    public void addFooter(JComponent component) {
        // Footers are added after the XSD row, so they always appear below it, each on its own
        // row.
        add(component, "growx, wrap");
    }

    private JPanel createHeader() {
        JPanel header = new JPanel(new MigLayout("insets 0", "[grow][][]", "[]"));
        header.setOpaque(false);

        title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
        title.setIconTextGap(8);
        // Focusable so keyboard and screen-reader users can reach the status text.
        title.setFocusable(true);
        // Gives the status label a fixed accessible name, independent of the outcome text.
        title.getAccessibleContext().setAccessibleName(Ui.t("generation.result.accessibleName"));
        fileLink.setIcon(SvgIcons.linkIcon("file-code.svg", "Component.accentColor"));
        fileLink.putClientProperty("FlatLaf.style", "foreground: $Component.accentColor;");
        fileLink.setToolTipText(Ui.t("generation.result.openFile.tooltip"));
        fileLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openFile();
            }
        });
        Links.asLink(fileLink);

        showInFolder.setIcon(SvgIcons.linkIcon("folder-open.svg", "Label.disabledForeground"));
        showInFolder.putClientProperty("FlatLaf.style", "foreground: $Label.disabledForeground;");
        showInFolder.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The target is resolved at click time; a null target makes the click do nothing.
                File target = linkTarget.get();
                if (target != null) {
                    ExternalLinks.showInFolder(target, GenerationResultCard.this);
                }
            }
        });
        Links.asLink(showInFolder);

        // The title grows and pushes both links to the right, with the folder link placed before
        // the file link.
        header.add(title, "growx");
        header.add(showInFolder, "gapright 12");
        header.add(fileLink, "right");
        return header;
    }

    private void openFile() {
        File target = linkTarget.get();
        if (target != null) {
            ExternalLinks.openFile(target, SwingUtilities.getWindowAncestor(this));
        }
    }

    private JPanel createStats() {
        JPanel row = new JPanel(new MigLayout("insets 0, fillx",
                "[grow,fill][grow,fill][grow,fill]",
                "[]"));
        row.setOpaque(false);
        row.add(createStatTile(countTitle, count), "growx");
        row.add(createStatTile(new JLabel(Ui.t("generation.result.totalAmount")), amount), "growx");
        row.add(createStatTile(dateTitle, date), "growx");
        return row;
    }

    private JPanel createXsdConfirmationRow() {
        xsdRow.setOpaque(false);

        JLabel xsdTitle = new JLabel(xsdPassedText());
        xsdTitle.setIcon(SvgIcons.linkIcon("circle-check.svg", "App.successColor"));
        xsdTitle.setIconTextGap(6);
        xsdTitle.setToolTipText(Ui.t("generation.result.xsdPassed.tooltip"));

        // "-1" renders the schema name one point smaller than the default font.
        xsdSchema.putClientProperty("FlatLaf.style", "font: -1; foreground: $Label.disabledForeground;");

        xsdRow.add(xsdTitle);
        xsdRow.add(xsdSchema);
        xsdRow.setVisible(false);
        return xsdRow;
    }

    /** Small rounded tile holding one stat (muted title above a bold value). */
    private static JPanel createStatTile(JLabel titleLabel, JLabel value) {
        // An anonymous subclass, so the tile colours and border are derived again when the look
        // and feel changes.
        JPanel tile = new JPanel(new MigLayout("insets 12 16 12 16, fill", "[grow,fill]", "[]4[]")) {
            @Override
            public void updateUI() {
                super.updateUI();
                refreshTileAppearance(this);
            }
        };
        tile.putClientProperty("FlatLaf.style", "arc:10");
        refreshTileAppearance(tile);

        // The title style applies to whichever label is passed in, including the count and date
        // titles owned by the card.
        titleLabel.putClientProperty("FlatLaf.style", "font: -2; foreground: $Label.disabledForeground;");
        value.putClientProperty("FlatLaf.style", "font: bold +2;");

        tile.add(titleLabel, "growx, wrap");
        tile.add(value, "growx");
        return tile;
    }

    private static void refreshTileAppearance(JPanel tile) {
        tile.setOpaque(true);
        Color tileBackground = UIManager.getColor("App.tileBackground");
        // Fallback order: the tile key, then a darker card background, then the look-and-feel
        // default. Color.darker scales each channel by 0.7, so 255 becomes 178.
        if (tileBackground == null) {
            Color cardBackground = UIManager.getColor("App.cardBackground");
            tileBackground = cardBackground != null ? cardBackground.darker() : null;
        }
        if (tileBackground != null) {
            tile.setBackground(tileBackground);
        }

        Color border = UIManager.getColor("App.cardBorderColor");
        // Without either key, the tile keeps its current border. Radius 10 matches the arc:10
        // style of the tile.
        if (border == null) {
            border = UIManager.getColor("Component.borderColor");
        }
        if (border != null) {
            tile.setBorder(Cards.roundedBorder(border, 10));
        }
    }
}
