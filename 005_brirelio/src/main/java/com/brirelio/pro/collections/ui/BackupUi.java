package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.backup.BackupService;
import com.brirelio.pro.collections.backup.BackupStatus;
import com.brirelio.pro.payments.ui.PaymentsPanel;
import com.brirelio.view.AppDialogs;
import com.brirelio.view.BusinessDataChanges;
import com.brirelio.view.i18n.Ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * Shared backup wiring for the workspace. The {@link BackupService} is the process-wide instance
 * from {@link CollectionsBackup}; both panels bind to it. The indicator, the Home backup line and
 * the startup unlock and setup prompts live here so the windows stay thin.
 */
public final class BackupUi {

    /** What a Home line offers for one backup state. */
    public enum Action {
        NONE, SET_UP, UNLOCK, RETRY, OPEN;

        public String label() {
            return switch (this) {
                case SET_UP -> Ui.t("backup.action.setUp");
                case UNLOCK -> Ui.t("backup.action.unlock");
                case RETRY -> Ui.t("backup.action.retry");
                case OPEN -> Ui.t("backup.action.open");
                default -> null;
            };
        }
    }

    /** Text, severity color (theme key, may be {@code null}) and offered action for the merchant's
     *  plain-language backup line. */
    public static final class HomeLine {
        private final String text;
        private final String colorKey;
        private final Action action;

        HomeLine(String text, String colorKey, Action action) {
            this.text = text;
            this.colorKey = colorKey;
            this.action = action;
        }

        public String text() {
            return text;
        }

        public String colorKey() {
            return colorKey;
        }

        public Action action() {
            return action;
        }
    }

    private final Supplier<BackupService> loader;
    private final BackupIndicator indicator;

    /**
     * The state of one workspace's startup load. Backup coverage only exists for
     * {@link #PROTECTED}; {@link #OPENING} is transient and {@link #UNAVAILABLE} means the
     * workspace could not be loaded, so the indicator never claims protection it cannot vouch for.
     */
    enum WorkspaceState { OPENING, PROTECTED, UNAVAILABLE }

    private final List<Runnable> listeners = new ArrayList<>();
    /**
     * Service events may arrive on any thread; listeners are always notified on the EDT.
     */
    private final BackupService.Listener statusListener = s -> SwingUtilities.invokeLater(this::changed);
    /** Bound once, so {@link #stop()} removes the same instance it added. */
    private final Runnable businessDataListener = this::businessDataChanged;
    private final RestoreHost host = new RestoreHost() {
        @Override
        public void releaseForRestore() {
            // Both panels release their files before a restore; a panel not yet connected is
            // passed as null.
            RestoreFlow.releaseHost(panel);
            RestoreFlow.releaseHost(paymentsPanel);
        }

        @Override
        public void reopenAfterCancelledRestore() {
            RestoreFlow.reopenHost(panel);
            RestoreFlow.reopenHost(paymentsPanel);
        }
    };

    /**
     * Volatile because flushForExit reads it from a SwingWorker thread, while only the EDT writes
     * it.
     */
    private volatile BackupService service;
    private boolean loadFailed;

    /** Two independent coverage facts — a failed payments load must not hide an unknown collections
     *  workspace (or vice versa) — folded for display by {@link #coverageChanged()}. */
    private WorkspaceState workspace = WorkspaceState.OPENING;
    private WorkspaceState paymentsWorkspace = WorkspaceState.OPENING;

    /** Both bound panels, so a restore releases and reopens both. */
    private CollectionsPanel panel;
    private PaymentsPanel paymentsPanel;

    /** Proactive-unlock bootstrap ({@link #start}); the prompt fires once per process run. */
    private Window owner;
    private boolean started;
    private long startedAt;
    private boolean startupPromptDone;

    /**
     * One-time first-setup invitation bookkeeping (see {@link #offerSetupAfterSavedChange}); the
     * latch is per process run, so a merchant who postpones or declines the first offer is not
     * asked again after every later save.
     */
    private boolean setupInvited;

    /** Where the setup offer is actually shown. Production defers it until no other dialog is up
     *  ({@link #inviteSetupWhenIdle}); tests can replace it. */
    private BiConsumer<Component, BackupService> setupInvitation = this::inviteSetupWhenIdle;

    /**
     * The startup unlock prompt is offered only within 20,000 ms (20 s) of start().
     */
    static final long STARTUP_PROMPT_WINDOW_MILLIS = 20_000L;

    /** Grace window the quit flow waits for a final upload; past it the app exits anyway. */
    static final long EXIT_FLUSH_MILLIS = 15_000L;

    /** Re-check delay while another dialog is up, so the invitation always appears. */
    static final int SETUP_INVITATION_RETRY_MILLIS = 500;

    public BackupUi() {
        this(CollectionsBackup::service);
    }

    /** Seam for tests: supply the backup service deterministically. */
    BackupUi(Supplier<BackupService> loader) {
        this.loader = loader;
        this.indicator = new BackupIndicator(this::openDialog);
        // Assume the all-protected case until a workspace reports otherwise, so the indicator never
        // flashes an "unknown" warning; an open failure corrects it immediately.
        this.indicator.setCoverage(false, false, true);
    }

    public JComponent indicator() {
        return indicator;
    }

    public void connect(CollectionsPanel panel) {
        this.panel = panel;
        panel.connectBackup(this);
    }

    /** Wires the payments pane. */
    public void connectPayments(PaymentsPanel panel) {
        this.paymentsPanel = panel;
        panel.connectBackup(this);
    }

    /** The process-wide backup service. */
    public static BackupService sharedService() {
        return CollectionsBackup.service();
    }

    /**
     * Begins the (lazy) service load. Runs only once. The service is created off the EDT so a slow
     * backup provider never freezes the window. Once loaded, proactive unlock is offered for a
     * locked store.
     */
    public void start(Window owner) {
        // start() runs once; later calls keep the first owner and start time.
        if (started) {
            return;
        }
        started = true;
        this.owner = owner;
        this.startedAt = System.currentTimeMillis();
        // The window may become active only after the workspaces and the service are ready.
        owner.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                maybeOfferStartupUnlock();
            }
        });
        // Registered before the service loads; businessDataChanged ignores changes until a service
        // is bound.
        BusinessDataChanges.addListener(businessDataListener);
        load(null);
    }

    /** Drops this object's backup listeners at shutdown. */
    public void stop() {
        BusinessDataChanges.removeListener(businessDataListener);
        BackupService current = service;
        if (current != null) {
            current.removeListener(statusListener);
        }
        indicator.unbind();
    }

    /** Notifies when any workspace backup state changes, so the Home backup line refreshes. */
    public void addChangeListener(Runnable listener) {
        // A listener added twice still runs only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The merchant's backup line for Home; a "checking" line until the service loads. */
    public HomeLine homeLine() {
        BackupService s = service;
        ZoneId zone = ZoneId.systemDefault();
        // A null status, meaning the service is not loaded yet, yields the "checking" line.
        return homeLine(s == null ? null : s.status(), loadFailed, workspace, paymentsWorkspace,
                zone, LocalDate.now(zone));
    }

    /** Runs the action an offered {@link HomeLine} button names, relative to the Home window. */
    public void perform(Action action, Window owner) {
        switch (action) {
            case SET_UP, OPEN -> openDialog(owner);
            case UNLOCK -> {
                BackupService current = service;
                if (current != null) {
                    BackupPasswordDialog.unlock(owner, current);
                }
            }
            case RETRY -> {
                BackupService current = service;
                // Retry only makes sense with a source attached; otherwise the panel opens so the
                // merchant can fix the setup.
                if (current != null && current.status().isSourceAttached()) {
                    current.backUpNow();
                } else {
                    openDialog(owner); // nothing attached to retry: guide the merchant to a fix
                }
            }
            default -> {
            }
        }
    }

    /** Opens the full backup panel for the given window. Loads the service if necessary. */
    public void openDialog(Window owner) {
        // If loading fails, an error dialog is shown and the backup panel does not open.
        load(s -> BackupDialog.show(owner, s, host));
    }

    void workspaceOpening() {
        setWorkspace(WorkspaceState.OPENING);
    }

    void workspaceProtected() {
        setWorkspace(WorkspaceState.PROTECTED);
        maybeOfferStartupUnlock();
    }

    void workspaceUnavailable() {
        setWorkspace(WorkspaceState.UNAVAILABLE);
    }

    WorkspaceState workspaceState() {
        return workspace;
    }

    RestoreHost restoreHost() {
        return host;
    }

    /**
     * Offers first-backup setup exactly once per process run after the merchant saves business data
     * and the state is still {@link BackupStatus.State#NOT_CONFIGURED}.
     */
    public void offerSetupAfterSavedChange(Component owner, BackupService backup) {
        // The latch is set before the invitation runs, so an offer that is dropped (window hidden,
        // backup already configured) is still never repeated this run.
        if (!shouldInviteSetup(backup.status(), setupInvited)) {
            return;
        }
        setupInvited = true;
        setupInvitation.accept(owner, backup);
    }

    /** Whether this run already invited first setup (latched whatever the merchant chose). */
    public boolean isSetupInvitationOffered() {
        return setupInvited;
    }

    void setSetupInvitation(BiConsumer<Component, BackupService> invitation) {
        this.setupInvitation = invitation;
    }

    /**
     * Shows the setup offer only when no other dialog is active; while one is, re-checks shortly.
     * A window no longer showing, or a backup configured meanwhile, drops the offer.
     */
    private void inviteSetupWhenIdle(Component owner, BackupService backup) {
        // The owner may be the window itself or a component inside one; an unparented component
        // yields null and drops the offer.
        Window frame = owner instanceof Window w ? w : SwingUtilities.getWindowAncestor(owner);
        if (frame == null || !frame.isShowing()
                || backup.status().getState() != BackupStatus.State.NOT_CONFIGURED) {
            return;
        }
        java.awt.Window activeWindow = java.awt.KeyboardFocusManager
                .getCurrentKeyboardFocusManager().getActiveWindow();
        // Another dialog is active, so check again in 500 ms with a single-shot timer. This
        // repeats until that dialog closes, the frame stops showing, or a backup is configured.
        if (activeWindow instanceof java.awt.Dialog && activeWindow != frame) {
            Timer retry = new Timer(SETUP_INVITATION_RETRY_MILLIS,
                    e -> inviteSetupWhenIdle(owner, backup));
            retry.setRepeats(false);
            retry.start();
            return;
        }
        // Yes is the default button, so pressing Enter opens setup.
        int answer = AppDialogs.confirm(frame,
                Ui.t("backup.invite.title"),
                Ui.t("backup.invite.message"),
                AppDialogs.Kind.INFO, JOptionPane.YES_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            BackupDialog.show(frame, backup, host);
        }
    }

    /** The payments workspace is opening; until it reports, the indicator holds neutral. */
    public void paymentsOpening() {
        setPaymentsWorkspace(WorkspaceState.OPENING);
    }

    /** The payments workspace loaded and can be backed up. */
    public void paymentsProtected() {
        setPaymentsWorkspace(WorkspaceState.PROTECTED);
        maybeOfferStartupUnlock();
    }

    /** The payments workspace could not be loaded, so it has no backup coverage. */
    public void paymentsUnavailable() {
        setPaymentsWorkspace(WorkspaceState.UNAVAILABLE);
    }

    WorkspaceState paymentsState() {
        return paymentsWorkspace;
    }

    /**
     * Whether quitting must wait for the backup service's pending work. Never loads the service on
     * its own — a quit before the lazy load is instant.
     */
    public boolean needsExitFlush() {
        BackupService s = service;
        return s != null && s.hasPendingWork();
    }

    /**
     * Blocks (off the EDT) until pending work is flushed or the grace window elapses; true when
     * there is no service or the flush succeeded.
     */
    boolean flushForExit() {
        BackupService s = service;
        // No service means there is nothing to flush, which counts as success. Otherwise the flush
        // is capped at EXIT_FLUSH_MILLIS (15 s).
        return s == null || s.flushPending(EXIT_FLUSH_MILLIS);
    }

    /**
     * Runs {@code exit} immediately when nothing is pending; otherwise shows a modal progress
     * dialog while a worker flushes off the EDT, then exits regardless of the outcome. "Exit now"
     * is always available for the merchant who cannot wait.
     */
    public void finishBeforeExit(Window owner, Runnable exit) {
        if (!needsExitFlush()) {
            exit.run();
            return;
        }
        // Guards against a double exit: the "Exit now" button and the worker can both call finish.
        java.util.concurrent.atomic.AtomicBoolean finished = new java.util.concurrent.atomic.AtomicBoolean();
        JDialog dialog = new JDialog(owner, "SEPA Generator Pro", Dialog.ModalityType.DOCUMENT_MODAL);
        // Closing the window does nothing; only "Exit now" or the worker's completion can end the
        // dialog.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new MigLayout("insets 20, fillx, wrap 1", "[340:,grow,fill]"));
        JLabel title = new JLabel(Ui.t("backup.exit.heading"));
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        panel.add(title);
        panel.add(BackupPasswordDialog.muted(BackupPasswordDialog.paragraph(
                Ui.t("backup.exit.message"))));
        JProgressBar progress = new JProgressBar();
        progress.setIndeterminate(true);
        panel.add(progress, "gaptop 4");
        JButton exitNow = new JButton(Ui.t("backup.exit.exitNow"));
        exitNow.setToolTipText(Ui.t("backup.exit.exitNow.tooltip"));
        panel.add(exitNow, "growx 0, alignx right, gaptop 8");
        dialog.setContentPane(panel);

        java.util.function.Consumer<Boolean> finish = backedUp -> {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            dialog.dispose();
            // Null means the merchant chose "Exit now", so no warning is shown. A failed or
            // interrupted flush arrives as false and does warn.
            if (Boolean.FALSE.equals(backedUp)) {
                AppDialogs.show(owner, Ui.t("backup.exit.notFinished.title"),
                        Ui.t("backup.exit.notFinished.message"), AppDialogs.Kind.WARNING);
            }
            exit.run();
        };
        exitNow.addActionListener(e -> finish.accept(null));
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() {
                return flushForExit();
            }

            @Override
            protected void done() {
                boolean backedUp;
                try {
                    backedUp = get();
                } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                    backedUp = false;
                }
                // Runs on the EDT after the flush, whether or not "Exit now" already fired; the
                // compareAndSet makes the later call a no-op.
                finish.accept(backedUp);
            }
        }.execute();
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // The modal call returns once finish disposes the dialog.
        dialog.setVisible(true); // blocks on the EDT; the worker completes independently
    }

    /**
     * The gate for the one-time startup unlock prompt: the state must be locked, both workspaces
     * must be protected, the owner window must currently be active, and it must be soon enough
     * after launch. Pure for tests.
     */
    static boolean shouldOfferStartupUnlock(BackupStatus status, WorkspaceState collections,
                                            WorkspaceState payments, boolean ownerActive,
                                            long elapsedMillis) {
        return status != null
                && status.getState() == BackupStatus.State.LOCKED
                && collections == WorkspaceState.PROTECTED
                && payments == WorkspaceState.PROTECTED
                && ownerActive
                && elapsedMillis >= 0
                && elapsedMillis <= STARTUP_PROMPT_WINDOW_MILLIS;
    }

    /**
     * The first-setup invitation is offered only while no backup is configured
     * ({@link BackupStatus.State#NOT_CONFIGURED}) and this run has not asked before. Pure for tests.
     */
    static boolean shouldInviteSetup(BackupStatus status, boolean alreadyInvited) {
        // A null status, meaning the service is not loaded, never invites setup.
        return !alreadyInvited && status != null
                && status.getState() == BackupStatus.State.NOT_CONFIGURED;
    }

    /**
     * The workspace half of the merchant-facing coverage explanation: {@code null} when neither
     * workspace is unavailable, else which workspace(s) could not be loaded.
     */
    static String unavailableWorkspaces(WorkspaceState collections, WorkspaceState payments) {
        boolean c = collections == WorkspaceState.UNAVAILABLE;
        boolean p = payments == WorkspaceState.UNAVAILABLE;
        return c && p ? Ui.t("backup.workspaces.both")
                : c ? Ui.t("backup.workspaces.collections")
                : p ? Ui.t("backup.workspaces.payments") : null;
    }

    /** Merchant-facing wording for the Home backup line; pure, handles every state. */
    static HomeLine homeLine(BackupStatus status, boolean loadFailed, WorkspaceState workspace,
                             WorkspaceState paymentsWorkspace, ZoneId zone, LocalDate today) {
        // A failed service load outranks every other line and offers the panel, which retries the
        // load.
        if (loadFailed) {
            return new HomeLine(Ui.t("backup.home.loadFailed"), "App.errorColor", Action.OPEN);
        }
        if (status == null) {
            return new HomeLine(Ui.t("backup.home.checking"), null, Action.NONE);
        }
        // No backup source is the highest-priority "set it up" signal — check it before the coverage
        // gate, since an unconfigured app has no coverage to gate on and must still invite setup.
        if (status.getState() == BackupStatus.State.NOT_CONFIGURED) {
            return new HomeLine(Ui.t("backup.home.notConfigured"), "App.warningColor", Action.SET_UP);
        }
        // An unavailable workspace has no backup coverage, so always warn.
        String unavailable = unavailableWorkspaces(workspace, paymentsWorkspace);
        // Only UNAVAILABLE workspaces warn here; OPENING does not.
        if (unavailable != null) {
            return new HomeLine(Ui.t("backup.home.unavailable", unavailable),
                    "App.warningColor", Action.OPEN);
        }
        return switch (status.getState()) {
            case LOCKED -> new HomeLine(
                    status.hasPendingChanges()
                            ? Ui.t("backup.home.lockedPending") : Ui.t("backup.home.locked"),
                    "App.warningColor", Action.UNLOCK);
            case FAILED -> new HomeLine(
                    Ui.t("backup.home.failed", String.valueOf(status.getLastError())),
                    "App.errorColor", Action.RETRY);
            case IN_PROGRESS -> new HomeLine(Ui.t("backup.home.inProgress"), null, Action.OPEN);
            default -> {
                String last = status.getLastBackupAt() == null
                        ? null : BackupStatusText.when(status.getLastBackupAt(), zone, today);
                if (status.getState() == BackupStatus.State.UP_TO_DATE) {
                    // The success color needs both workspaces PROTECTED; a workspace still OPENING
                    // leaves the line neutral.
                    boolean green = workspace == WorkspaceState.PROTECTED
                            && paymentsWorkspace == WorkspaceState.PROTECTED;
                    // Never show a time for a backup that does not exist.
                    String text = last == null
                            ? Ui.t("backup.home.noBackup")
                            : Ui.t("backup.home.last", last);
                    yield new HomeLine(text, green ? "App.successColor" : null, Action.OPEN);
                }
                // Covers PENDING and any other remaining state: neutral color, with the last
                // backup time when there is one.
                yield new HomeLine(last == null
                        ? Ui.t("backup.home.noBackupPending")
                        : Ui.t("backup.home.lastPending", last), null, Action.OPEN);
            }
        };
    }

    /** Loads (off the EDT if needed) the service, updating the indicator, then runs {@code then}. */
    private void load(Consumer<BackupService> then) {
        BackupService current = service;
        if (current != null) {
            if (then != null) {
                then.accept(current);
            }
            return;
        }
        new SwingWorker<BackupService, Void>() {
            @Override
            protected BackupService doInBackground() {
                return loader.get();
            }

            @Override
            protected void done() {
                BackupService loaded;
                try {
                    loaded = get();
                } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                    // Leave the indicator usable for retry; report the failure to the merchant.
                    loadFailed = service == null;
                    changed();
                    // Only caller-initiated loads show an error dialog; the silent load from
                    // start() passes null.
                    if (then != null) {
                        // ExecutionException wraps the loader's own exception, so its cause
                        // carries the useful message.
                        Throwable t = e.getCause() != null ? e.getCause() : e;
                        AppDialogs.show(owner,
                                Ui.t("backup.unavailable.title"),
                                Ui.t("backup.unavailable.message", String.valueOf(t.getMessage())),
                                AppDialogs.Kind.ERROR);
                    }
                    return;
                }
                bind(loaded);
                if (then != null) {
                    then.accept(loaded);
                }
            }
        }.execute();
    }

    /** Publishes a loaded service to the indicator and the listeners, at most once. */
    private void bind(BackupService loaded) {
        // With concurrent loads, the first result to arrive is bound and later ones are ignored
        // here.
        if (service != null) {
            return;
        }
        service = loaded;
        loadFailed = false;
        indicator.bind(loaded);
        // The listener is removed again in stop(), which relies on it being this same instance.
        loaded.addListener(statusListener);
        changed();
        // Both workspaces' coverage may already be known by the time the service loads.
        maybeOfferStartupUnlock();
    }

    /** Marks the workspace changed in the backup service; no-op until the service binds. */
    private void businessDataChanged() {
        BackupService current = service;
        if (current != null) {
            current.workspaceChanged(false);
        }
    }

    /** Records one workspace's coverage fact and republishes the coverage. */
    private void setWorkspace(WorkspaceState state) {
        workspace = state;
        coverageChanged();
    }

    private void setPaymentsWorkspace(WorkspaceState state) {
        paymentsWorkspace = state;
        coverageChanged();
    }

    /** Publishes both coverage facts to the indicator and notifies the change listeners. */
    private void coverageChanged() {
        // The arguments are collections unavailable, payments unavailable, and either workspace
        // still opening.
        indicator.setCoverage(workspace == WorkspaceState.UNAVAILABLE, paymentsWorkspace == WorkspaceState.UNAVAILABLE,
                workspace == WorkspaceState.OPENING || paymentsWorkspace == WorkspaceState.OPENING);
        changed();
    }

    private void changed() {
        // Iterates over a copy, so a listener that registers another listener does not break the
        // loop.
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    /**
     * One-time proactive unlock once both workspaces are protected, the service is loaded and the
     * window is active.
     */
    private void maybeOfferStartupUnlock() {
        BackupService current = service;
        // Prompt only while the owner window is showing and active.
        boolean ownerActive = owner != null && owner.isShowing()
                && java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == owner;
        // Called from the service bind, from each workspace becoming protected and from the owner
        // window becoming active; it proceeds only once all four are true.
        if (startupPromptDone || !started || current == null
                || workspace != WorkspaceState.PROTECTED
                || paymentsWorkspace != WorkspaceState.PROTECTED || !ownerActive) {
            return;
        }
        // The one chance is spent even when the gate below declines.
        startupPromptDone = true;
        if (!shouldOfferStartupUnlock(current.status(), workspace, paymentsWorkspace, ownerActive,
                System.currentTimeMillis() - startedAt)
                || !CollectionsBackup.offerUnlockOnce()) {
            return;
        }
        // Show the modal dialog on a later event turn, and only if the store is still locked.
        SwingUtilities.invokeLater(() -> {
            // Checked again on the later event turn, because the store may have been unlocked or
            // reconfigured since the gate passed.
            if (current.status().getState() == BackupStatus.State.LOCKED) {
                BackupPasswordDialog.unlock(owner, current);
            }
        });
    }
}
