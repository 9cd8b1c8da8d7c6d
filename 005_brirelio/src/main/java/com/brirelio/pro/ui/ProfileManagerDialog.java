/*
 * A modal dialog that lists the payment profiles of one PaymentKind and lets the user create,
 * edit, rename and delete them through a ProfileManagementController. The constructor captures the
 * controller's kind and store readability, builds the list and button row, then calls reload.
 * reload refills the list model from controller.list(), restores the previous selection by id and
 * recomputes which buttons are enabled. Each action opens an editor, a prompt or a confirmation,
 * then writes through the controller, sets the modified flag and reloads. New also applies the
 * CreationActivation policy, and Edit asks the controller to re-materialize the saved profile. The
 * caught activation, rematerialization and I/O failures are shown in dialogs.
 */
package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.CreditorProfile;
import com.brirelio.pro.profile.DebtorProfile;
import com.brirelio.pro.profile.PaymentProfile;
import com.brirelio.pro.profile.active.ProfileActivationException;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.IOException;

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
 * Profile manager dialog exposing New / Edit / Rename / Delete plus a single
 * Close button.
 *
 * <p>New ({@link ProfileEditorDialog} on a fresh profile) saves the profile and
 * activates it according to the {@link CreationActivation policy} chosen at
 * construction. The default ({@link CreationActivation#IF_NONE_ACTIVE}) only
 * makes the new profile active when no profile is currently active. The
 * contextual selector passes {@link CreationActivation#ACTIVATE} instead, so a
 * newly created profile becomes the active one.</p>
 *
 * <p>Edit saves the modified profile and, when it is the currently active one,
 * immediately re-materializes the linked prefs.</p>
 */
public final class ProfileManagerDialog extends JDialog {

    /**
     * Every list read, save, delete and activation goes through this controller, and kind and
     * storeReadable are read from it once in the constructor. A store that becomes readable later
     * therefore does not re-enable the buttons in an open dialog.
     */
    private final ProfileManagementController controller;
    private final PaymentKind kind;
    /**
     * When this is false, updateButtonStates disables every button except Close, and the
     * constructor shows an unreadable-store warning.
     */
    private final boolean storeReadable;
    private final CreationActivation creationActivation;

    /** Policy applied to a freshly created profile by the New action. */
    public enum CreationActivation {
        /** Always make the new profile active. */
        ACTIVATE,
        /** Make it active only if no profile is currently active. */
        IF_NONE_ACTIVE,
        /** Save only, never activate. */
        NEVER;

        /**
         * ACTIVATE returns true once controller.activate succeeds. IF_NONE_ACTIVE returns whatever
         * activateIfNoneActive reports. NEVER returns false. onNew discards the result, and only a
         * thrown ProfileActivationException reaches the user.
         */
        boolean applyTo(ProfileManagementController controller, String profileId)
                throws ProfileActivationException {
            switch (this) {
                case ACTIVATE:
                    controller.activate(profileId);
                    return true;
                case IF_NONE_ACTIVE:
                    return controller.activateIfNoneActive(profileId);
                case NEVER:
                default:
                    return false;
            }
        }
    }

    /**
     * Manager dialog. Newly created profiles activate only when no profile is
     * currently active (see {@link #ProfileManagerDialog(Window, ProfileManagementController,
     * CreationActivation)}).
     */
    public ProfileManagerDialog(Window owner, ProfileManagementController controller) {
        // Passing false selects CreationActivation.IF_NONE_ACTIVE through the boolean constructor.
        this(owner, controller, false);
    }

    /**
     * @param contextualActivation {@code true} to activate newly created
     *        profiles ({@link CreationActivation#ACTIVATE}), {@code false} for
     *        {@link CreationActivation#IF_NONE_ACTIVE}.
     */
    public ProfileManagerDialog(Window owner, ProfileManagementController controller,
            boolean contextualActivation) {
        this(owner, controller,
                contextualActivation ? CreationActivation.ACTIVATE : CreationActivation.IF_NONE_ACTIVE);
    }

    public ProfileManagerDialog(Window owner, ProfileManagementController controller,
            CreationActivation creationActivation) {
        // The title comes from a static helper on controller.kind() because super must be the
        // first statement, before the kind field can be assigned.
        super(owner, title(controller.kind()), Dialog.ModalityType.APPLICATION_MODAL);
        this.controller = controller;
        this.kind = controller.kind();
        this.storeReadable = controller.storeReadable();
        this.creationActivation = creationActivation;
        // The field initializers for listModel and list have already run at this point.
        // buildContent has to come before reload because it creates the buttons that
        // updateButtonStates enables and disables.
        setContentPane(buildContent());
        reload();
        pack();
        // The width floor is 460, and the height floor is the larger of 320 and the packed height.
        // For example, a packed height of 290 gives 320, while a packed height of 380 keeps 380.
        setMinimumSize(new Dimension(460, Math.max(320, getPreferredSize().height)));
        setLocationRelativeTo(owner);
        // The warning is raised from the constructor, so it comes before the caller makes the
        // manager visible. In this state only Close stays enabled.
        if (!storeReadable) {
            AppDialogs.show(this, getTitle(), Ui.t("profiles.manager.storeUnreadable"),
                    AppDialogs.Kind.WARNING);
        }
    }

    /**
     * This model is emptied and refilled by every reload, so profiles the dialog holds may be
     * replaced by fresh instances after each action.
     */
    private final DefaultListModel<PaymentProfile> listModel = new DefaultListModel<>();
    private final JList<PaymentProfile> list = new JList<>(listModel);
    private JButton newButton;
    private JButton editButton;
    private JButton renameButton;
    private JButton deleteButton;
    /**
     * The flag is set only after a save or delete succeeds. Cancelling the editor, rename prompt
     * or delete confirmation leaves it unchanged.
     */
    private boolean modified;

    /** @return {@code true} when at least one profile was created, edited,
     *  renamed, or deleted. */
    public boolean isModified() {
        return modified;
    }

    private JComponent buildContent() {
        // There is one filling column. The rows are the title, a 4px gap, the subtitle, a 12px
        // gap, the growing list, a 16px gap and the button row.
        JPanel root = new JPanel(new MigLayout("insets 20, fillx, wrap 1",
                "[grow,fill]",
                "[]4[]12[grow,fill]16[]"));

        JLabel titleLabel = new JLabel(getTitle());
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));
        // DIRECT_DEBIT gets the creditor subtitle, and any other kind gets the debtor subtitle,
        // matching title().
        JLabel subtitle = new JLabel(kind == PaymentKind.DIRECT_DEBIT
                ? Ui.t("profiles.manager.subtitleCreditor")
                : Ui.t("profiles.manager.subtitleDebtor"));
        subtitle.setForeground(UIManager.getColor("Label.disabledForeground"));

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(8);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value,
                    int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(l, value, index, selected, focus);
                // The cell shows the profile's name rather than its toString, and a null value
                // renders as an empty string.
                setText(value == null ? "" : ((PaymentProfile) value).getName());
                return this;
            }
        });
        // Each selection change re-evaluates Edit, Rename and Delete, so they are enabled only
        // while a row is selected and the store is readable.
        list.addListSelectionListener(e -> updateButtonStates());
        // Activer une ligne ouvre Modifier.
        ListRowActivation.install(list, this::onEdit);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createLineBorder(
                UIManager.getColor("Component.borderColor")));
        scroll.setPreferredSize(new Dimension(420, 200));

        // Fond aligné sur List.background.
        list.setBackground(UIManager.getColor("List.background"));
        // The viewport's background is set as well, so the empty area below the last row matches
        // the list rows.
        scroll.getViewport().setBackground(UIManager.getColor("List.background"));

        root.add(titleLabel);
        root.add(subtitle);
        root.add(scroll, "grow");
        root.add(buildButtons(), "growx");
        return root;
    }

    private JComponent buildButtons() {
        // The four action buttons are separated by 8px gaps, and push sends Close to the right
        // edge.
        JPanel row = new JPanel(new MigLayout("insets 0", "[]8[]8[]8[]push[]", "[]"));
        row.setOpaque(false);
        newButton = new JButton(Ui.t("profiles.manager.new"));
        newButton.addActionListener(e -> onNew());
        editButton = new JButton(Ui.t("profiles.manager.edit"));
        editButton.addActionListener(e -> onEdit());
        renameButton = new JButton(Ui.t("profiles.manager.rename"));
        renameButton.addActionListener(e -> onRename());
        deleteButton = new JButton(Ui.t("profiles.manager.delete"));
        deleteButton.addActionListener(e -> onDelete());
        JButton close = new JButton(Ui.t("common.close"));
        close.addActionListener(e -> dispose());
        // Enter triggers Close, which disposes the dialog, unless the focused component consumes
        // the key.
        getRootPane().setDefaultButton(close);
        row.add(newButton);
        row.add(editButton);
        row.add(renameButton);
        row.add(deleteButton);
        row.add(close);
        return row;
    }

    private void reload() {
        // The selected id is captured before clear() drops the selection. Matching by id lets the
        // selection survive even when list() returns new instances.
        String previousId = selectedId();
        listModel.clear();
        for (PaymentProfile profile : controller.list()) {
            listModel.addElement(profile);
        }
        if (previousId != null) {
            selectById(previousId);
        }
        // If the previous profile is gone (for example, deleted) or nothing was selected,
        // selection falls back to the first row. An empty list leaves nothing selected.
        if (list.getSelectedIndex() < 0 && !listModel.isEmpty()) {
            list.setSelectedIndex(0);
        }
        updateButtonStates();
    }

    private void updateButtonStates() {
        // New depends only on store readability, so it stays enabled even when the list is empty.
        newButton.setEnabled(storeReadable);
        boolean hasSelection = storeReadable && list.getSelectedValue() != null;
        editButton.setEnabled(hasSelection);
        renameButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
    }

    /**
     * Passing null as the profile opens the editor in creation mode. A null saved profile ends the
     * action without touching the modified flag or the list.
     */
    private void onNew() {
        // Ouvre l'éditeur de profil en mode création.
        ProfileEditorDialog editor = new ProfileEditorDialog(this, controller, null);
        editor.setVisible(true);
        PaymentProfile saved = editor.getSavedProfile();
        if (saved == null) {
            return;
        }
        modified = true;
        reload();
        // reload restores the old selection, so this call moves the selection onto the newly
        // created profile.
        selectById(saved.getId());
        // Apply the creation activation policy chosen at construction.
        try {
            // The policy runs only after the profile is saved. A failed activation therefore
            // leaves the new profile stored and listed, and the error names it along with the
            // exception message.
            creationActivation.applyTo(controller, saved.getId());
        } catch (ProfileActivationException ex) {
            AppDialogs.show(this, getTitle(),
                    Ui.t("profiles.manager.activateFailed", saved.getName(), ex.getMessage()),
                    AppDialogs.Kind.ERROR);
        }
    }

    private void onEdit() {
        // Besides the Edit button, this handler is also reached by activating a list row.
        PaymentProfile selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        ProfileEditorDialog editor = new ProfileEditorDialog(this, controller, selected);
        editor.setVisible(true);
        PaymentProfile saved = editor.getSavedProfile();
        if (saved == null) {
            return;
        }
        modified = true;
        reload();
        selectById(saved.getId());
        // Editing a profile that is currently active re-materializes the
        // matching prefs immediately.
        try {
            // The controller decides whether the saved id is the active profile. The dialog calls
            // this after every successful edit.
            controller.rematerializeIfActive(saved.getId());
        } catch (ProfileActivationException ex) {
            AppDialogs.show(this, getTitle(),
                    Ui.t("profiles.manager.rematerializeFailed", saved.getName(), ex.getMessage()),
                    AppDialogs.Kind.ERROR);
        }
    }

    private void onRename() {
        PaymentProfile selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        String newName = AppDialogs.prompt(this,
                Ui.t("profiles.rename.title"),
                Ui.t("profiles.rename.prompt", selected.getName()),
                AppDialogs.Kind.INFO, selected.getName());
        // A cancelled prompt (null), a blank entry, or a name equal to the current one after
        // trimming returns without saving. For example, "  Main  " entered for profile "Main" is a
        // no-op.
        if (newName == null || newName.trim().isEmpty()
                || newName.trim().equals(selected.getName())) {
            return;
        }
        try {
            // Rebuild the profile with the new name, keeping everything else.
            controller.save(renamed(selected, newName.trim()));
            // These steps run only when save returns normally. The profile keeps its id through
            // renamed, so selectById finds it again after reload.
            modified = true;
            reload();
            selectById(selected.getId());
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from save is shown verbatim as a warning. An IOException
            // is shown as an error.
            AppDialogs.show(this, Ui.t("profiles.rename.title"), ex.getMessage(), AppDialogs.Kind.WARNING);
        } catch (IOException ex) {
            AppDialogs.show(this, Ui.t("profiles.rename.title"),
                    Ui.t("profiles.rename.failed", ex.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    private void onDelete() {
        PaymentProfile selected = list.getSelectedValue();
        if (selected == null) {
            return;
        }
        int choice = AppDialogs.confirm(this,
                Ui.t("profiles.delete.title"),
                Ui.t("profiles.delete.confirm", selected.getName()),
                AppDialogs.Kind.WARNING, JOptionPane.YES_NO_OPTION);
        // Any answer other than YES, including closing the confirmation, cancels the delete.
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            controller.delete(selected.getId());
            modified = true;
            // The deleted id is no longer in the list, so reload falls back to selecting the first
            // remaining row.
            reload();
        } catch (IOException ex) {
            AppDialogs.show(this, Ui.t("profiles.delete.title"),
                    Ui.t("profiles.delete.failed", ex.getMessage()), AppDialogs.Kind.ERROR);
        }
    }

    /**
     * Every field is copied and only the name changes. The id and createdAt are kept, and the last
     * constructor argument receives the current time. Any profile that is not a CreditorProfile is
     * cast to DebtorProfile.
     */
    private PaymentProfile renamed(PaymentProfile profile, String newName) {
        long now = System.currentTimeMillis();
        if (profile instanceof CreditorProfile) {
            CreditorProfile c = (CreditorProfile) profile;
            return new CreditorProfile(c.getId(), newName,
                    c.getCreditorName(), c.getIban(), c.getBic(),
                    c.getCreditorId(), c.getInitiatingPartyIdentifier(),
                    c.getCreatedAt(), now);
        }
        DebtorProfile d = (DebtorProfile) profile;
        return new DebtorProfile(d.getId(), newName,
                d.getDebtorName(), d.getIban(), d.getBic(),
                d.getInitiatingPartyName(), d.getInitiatingPartyIdentifier(),
                d.getAddress(), d.getCreatedAt(), now);
    }

    private static String title(PaymentKind kind) {
        return kind == PaymentKind.DIRECT_DEBIT
                ? Ui.t("profiles.manager.titleCreditor")
                : Ui.t("profiles.manager.titleDebtor");
    }

    private String selectedId() {
        PaymentProfile selected = list.getSelectedValue();
        return selected == null ? null : selected.getId();
    }

    /**
     * This is a linear scan by id. If no row matches, the current selection is left as it was.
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
