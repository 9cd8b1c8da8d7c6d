package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.pro.profile.PaymentProfile;
import com.brirelio.pro.profile.active.ActiveProfileService;
import com.brirelio.pro.profile.active.ProfileActivationException;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Contextual profile selector: a dropdown (MigLayout {@code growx} on the
 * combo) plus a "Manage profiles…" push button.
 *
 * <ul>
 *   <li><b>Live state</b> — the combo selection is the active profile for the
 *       {@link PaymentKind} passed to {@link #showForKind}.</li>
 *   <li><b>Auto-activation</b> — choosing an entry activates it immediately
 *       via {@link ActiveProfileService#activateCreditor}/{@code activateDebtor}.</li>
 *   <li><b>No-profile entry</b> — shown as a placeholder; choosing it reverts
 *       the combo to the currently active profile.</li>
 *   <li><b>Manage…</b> — opens {@link ProfileManagerDialog} with the contextual
 *       flag so creating a profile there activates it.</li>
 * </ul>
 *
 * <p>Activation and unreadable-store failures are surfaced through an
 * injected {@link Notifier}.</p>
 */
public final class ProfileSelectorRow extends JPanel {

    /**
     * Host-provided surface for the row's out-of-band notices.
     */
    public interface Notifier {
        /** An activation failed. */
        void activationFailed(String message);

        /** The profile store could not be read. Called at most once per row. */
        void storeUnreadable(String userFacingMessage);
    }

    private final ActiveProfileService service;
    private final Notifier notifier;
    private final JComboBox<PaymentProfile> combo = new JComboBox<>();
    private final JButton manageButton = new JButton(Ui.t("fileGenerator.mapping.manage"));

    /** The kind this row drives. Set on {@link #showForKind}. */
    private PaymentKind kind = PaymentKind.CREDIT_TRANSFER;

    /** The item last committed as "active" by this row — used to revert the
     *  combo when activation fails. {@code null} corresponds to the
     *  no-profile entry. */
    private PaymentProfile activeItem;

    /** Ignores combo selection events during programmatic selection changes
     *  (model rebuilds and reverts). */
    private boolean rebuilding;

    /** Has the unreadable-store warning already been shown for this row? */
    private boolean corruptWarned;

    public ProfileSelectorRow(ActiveProfileService service, Notifier notifier) {
        // The combo takes all spare width; the Manage button keeps its preferred width.
        super(new MigLayout("insets 0, fillx", "[grow,fill][]", "[]"));
        this.service = service;
        this.notifier = notifier;
        setOpaque(false);
        combo.setToolTipText(Ui.t("fileGenerator.profile.tooltip"));
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The null entry is rendered with the placeholder for the current kind, so its
                // text follows showForKind without a model rebuild.
                setText(value == null ? placeholderText() : ((PaymentProfile) value).getName());
                return this;
            }
        });
        // JComboBox also fires action events for programmatic changes, so onUserSelection checks
        // the rebuilding flag.
        combo.addActionListener(e -> onUserSelection());
        manageButton.setToolTipText(Ui.t("fileGenerator.profile.manage.tooltip"));
        manageButton.addActionListener(e -> onManage());
        add(combo, "growx");
        add(manageButton);
    }

    /**
     * Binds the row to a {@link PaymentKind} and rebuilds the combo from the
     * matching store + the currently-active profile.
     */
    public void showForKind(PaymentKind kind) {
        this.kind = kind;
        // Runs on every call, but the warning appears at most once for each row.
        warnIfUnreadable();
        List<PaymentProfile> profiles = currentProfiles();
        PaymentProfile active = resolveActive();

        DefaultComboBoxModel<PaymentProfile> model = new DefaultComboBoxModel<>();
        // Index 0 is always the null no-profile entry, ahead of the real profiles.
        model.addElement(null); // no-profile entry
        PaymentProfile toSelect = null;
        for (PaymentProfile p : profiles) {
            model.addElement(p);
            // Matched by id because the active profile is resolved separately from the list. If
            // the active id is not listed, including when the store is unreadable and the list is
            // empty, the placeholder is selected.
            if (active != null && p.getId().equals(active.getId())) {
                toSelect = p;
            }
        }
        // setModel and setSelectedItem both fire action events. The flag keeps those from being
        // taken as user choices, and the finally block clears it even if one of them throws.
        rebuilding = true;
        try {
            combo.setModel(model);
            combo.setSelectedItem(toSelect);
        } finally {
            rebuilding = false;
        }
        // Kept equal to what the combo now shows, so a later revert restores exactly this entry.
        this.activeItem = toSelect;
    }

    /** Returns {@code true} when a concrete profile is currently active. */
    public boolean hasActiveProfile() {
        // Asks the service each time instead of using activeItem, so changes made outside this row
        // are included.
        return resolveActive() != null;
    }

    // ---------- Handlers ----------

    private void onManage() {
        Window owner = SwingUtilities.getWindowAncestor(this);
        // Pass the boolean flag so the manager activates newly created profiles.
        ProfileManagerDialog manager = new ProfileManagerDialog(
                owner, new ProfileManagementController(kind, service), true);
        manager.setVisible(true);
        // Refresh regardless of `isModified()`.
        showForKind(kind);
    }

    private void onUserSelection() {
        if (rebuilding) {
            return;
        }
        PaymentProfile selected = (PaymentProfile) combo.getSelectedItem();
        // Choosing the placeholder never deactivates anything. The combo simply snaps back to
        // activeItem.
        if (selected == null) {
            // No-profile entry: revert to whatever was active before.
            revertToActive();
            return;
        }
        if (activeItem != null && selected.getId().equals(activeItem.getId())) {
            return; // no-op click on the already-active entry
        }
        try {
            // activeItem moves only after activation succeeds, so a failure reverts to the last
            // profile that really was active.
            activate(selected.getId());
            activeItem = selected;
        } catch (ProfileActivationException ex) {
            notifier.activationFailed(ex.getMessage());
            revertToActive();
        }
    }

    /** Restore the combo selection without handling it as a user choice. */
    private void revertToActive() {
        rebuilding = true;
        try {
            combo.setSelectedItem(activeItem);
        } finally {
            rebuilding = false;
        }
    }

    // ---------- Service plumbing ----------

    private List<PaymentProfile> currentProfiles() {
        List<PaymentProfile> out = new ArrayList<>();
        // When the store is unreadable the combo holds only the placeholder entry.
        if (!service.profilesReadable()) {
            return out; // store unreadable — start empty
        }
        if (kind == PaymentKind.DIRECT_DEBIT) {
            out.addAll(service.listCreditorProfiles());
        } else {
            out.addAll(service.listDebtorProfiles());
        }
        return out;
    }

    private PaymentProfile resolveActive() {
        return kind == PaymentKind.DIRECT_DEBIT
                ? service.resolveActiveCreditor()
                : service.resolveActiveDebtor();
    }

    private void activate(String id) throws ProfileActivationException {
        // Any kind other than DIRECT_DEBIT activates a debtor profile.
        if (kind == PaymentKind.DIRECT_DEBIT) {
            service.activateCreditor(id);
        } else {
            service.activateDebtor(id);
        }
    }

    private void warnIfUnreadable() {
        // corruptWarned is never reset, so once one warning has been shown, a later unreadable
        // state stays silent.
        if (corruptWarned || service.profilesReadable()) {
            return;
        }
        corruptWarned = true;
        StringBuilder message = new StringBuilder(Ui.t("fileGenerator.profile.storeUnreadable"));
        List<String> problems = service.profileLoadProblems();
        if (!problems.isEmpty()) {
            // Example: two problems give the base message, a blank line, the details label, then
            // "\n  - p1\n  - p2".
            message.append("\n\n").append(Ui.t("fileGenerator.details"));
            for (String problem : problems) {
                message.append("\n  - ").append(problem);
            }
        }
        notifier.storeUnreadable(message.toString());
    }

    private String placeholderText() {
        return kind == PaymentKind.DIRECT_DEBIT
                ? Ui.t("fileGenerator.profile.placeholder.creditor")
                : Ui.t("fileGenerator.profile.placeholder.debtor");
    }

    // ---------- Package-private accessors ----------

    JComboBox<PaymentProfile> combo() {
        return combo;
    }

    JButton manageButton() {
        return manageButton;
    }

    PaymentKind kind() {
        return kind;
    }

    String placeholderTextFor() {
        return placeholderText();
    }

    /** Selects the profile whose {@code getId()} matches, returning whether
     *  such an entry exists in the combo. */
    static boolean selectProfileById(JComboBox<PaymentProfile> combo, String id) {
        // A null id returns false and leaves the selection unchanged. The null placeholder entry
        // is never matched.
        if (id == null) {
            return false;
        }
        for (int i = 0; i < combo.getItemCount(); i++) {
            PaymentProfile p = combo.getItemAt(i);
            if (p != null && id.equals(p.getId())) {
                // Does not set rebuilding, so on this row's own combo the resulting action event
                // is handled as a user choice.
                combo.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }
}
