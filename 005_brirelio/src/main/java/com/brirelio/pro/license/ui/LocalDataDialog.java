/*
 * Builds a modal dialog that lists the application's local data locations. show() resolves the
 * current locations and blocks until the dialog closes. The constructor stacks a title, a
 * subtitle, a scrollable card, a note and a Close row. addRow fills the card's two columns for
 * each location. Column one holds the name and description, then the path line or a status label.
 * Column two holds an open button spanning both lines. Escape, the Close button and Enter (through
 * the default button) all dispose the dialog.
 */
package com.brirelio.pro.license.ui;

import com.brirelio.view.ExternalLinks;
import com.brirelio.view.custom.Cards;
import com.brirelio.view.custom.ScreenFit;
import com.brirelio.view.i18n.Ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the files (folders and data files) the application reads and writes
 * locally, each with a button opening its folder or revealing the file. The
 * dialog shows where the data lives and how to open it; it never modifies or
 * relocates it.
 */
final class LocalDataDialog extends JDialog {

    static void show(Window owner) {
        new LocalDataDialog(owner, LocalDataLocations.current()).setVisible(true);
    }

    LocalDataDialog(Window owner, List<LocalDataLocations.Location> locations) {
        super(owner, Ui.t("localData.dialog.title"), ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Title and subtitle sit 2px apart, and the third row (the scroll pane) is the one that
        // takes the extra height.
        JPanel content = new JPanel(new MigLayout(
                "insets 20, fillx, wrap 1, gapy 6", "[grow,fill]", "[]2[]10[grow,fill]10[]"));

        JLabel title = new JLabel(Ui.t("localData.dialog.heading"));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 15f));

        JLabel subtitle = new JLabel(Ui.t("localData.dialog.subtitle"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        JPanel list = Cards.createCard(new MigLayout(
                "fillx, insets 12 16 12 16, wrap 2, gapy 2", "[grow,fill][]", ""));
        // Only the first row skips the 10px top gap, so the card does not begin with empty space.
        boolean first = true;
        for (LocalDataLocations.Location location : locations) {
            addRow(list, location, first);
            first = false;
        }

        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);

        JLabel note = new JLabel(Ui.t("localData.dialog.note"));
        note.setForeground(UIManager.getColor("Label.disabledForeground"));

        content.add(title);
        content.add(subtitle);
        content.add(scroll, "grow, push");
        content.add(note);
        content.add(createButtonsRow(), "growx");

        setContentPane(content);
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
        // Keeps the packed height but widens to at least 640, so a packed width of 500 becomes
        // 640; the screen fit runs last, after centring.
        setSize(Math.max(getWidth(), 640), getHeight());
        setMinimumSize(new Dimension(520, 360));
        setLocationRelativeTo(owner);
        ScreenFit.fit(this);
    }

    private void addRow(JPanel list, final LocalDataLocations.Location location, boolean first) {
        // The same gap goes on the name and on the button, because both start a new row and must
        // stay aligned.
        String gapTop = first ? "" : ", gaptop 10";

        JLabel name = new JLabel(location.name);
        name.setFont(name.getFont().deriveFont(Font.BOLD));
        // "split 2" shares column one between name and description; the button in column two spans
        // this line and the path line.
        list.add(name, "split 2" + gapTop);

        JLabel description = new JLabel(Ui.t("localData.row.description", location.description));
        description.setForeground(UIManager.getColor("Label.disabledForeground"));
        list.add(description, "growx");

        boolean exists = location.exists();
        JButton open = new JButton(location.folder
                ? Ui.t("localData.row.openFolder") : Ui.t("localData.row.showFile"));
        // exists() also checks the kind, so a folder entry whose path is a regular file leaves the
        // button disabled.
        open.setEnabled(exists);
        open.addActionListener(e -> {
            if (location.folder) {
                ExternalLinks.openFile(location.path.toFile(), this);
            } else {
                ExternalLinks.showInFolder(location.path.toFile(), this);
            }
        });
        list.add(open, "spany 2, aligny center" + gapTop);

        // With no path the button stays disabled and a muted label takes the path line instead.
        if (location.path == null) {
            list.add(muted(Ui.t("localData.row.notSetUp")));
            return;
        }

        // A read-only, borderless field rather than a label lets the user select and copy the
        // path.
        JTextField path = new JTextField(location.path.toString());
        path.setEditable(false);
        path.setBorder(BorderFactory.createEmptyBorder());
        path.setOpaque(false);
        path.putClientProperty("FlatLaf.style", "font: -1");
        // One column plus "wmin 0" lets a long path shrink instead of widening the dialog; the
        // tooltip still shows it in full.
        path.setColumns(1);
        path.setToolTipText(location.path.toString());
        if (exists) {
            list.add(path, "growx, wmin 0");
        } else {
            // Splitting the cell keeps the not-found label on the same line as the path.
            list.add(path, "split 2, growx, wmin 0");
            list.add(muted(Ui.t("localData.row.notFound")));
        }
    }

    private static JLabel muted(String text) {
        JLabel label = new JLabel(text);
        label.setForeground(UIManager.getColor("Label.disabledForeground"));
        label.putClientProperty("FlatLaf.style", "font: -1");
        return label;
    }

    private JComponent createButtonsRow() {
        JPanel row = new JPanel(new MigLayout("insets 0", "[grow][]", "[]"));
        row.setOpaque(false);
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        // This empty growing cell pushes the Close button to the right edge.
        row.add(new JLabel(), "growx, pushx");
        row.add(close);
        getRootPane().setDefaultButton(close);
        return row;
    }
}
