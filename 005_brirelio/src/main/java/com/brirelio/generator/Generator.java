package com.brirelio.generator;

import javax.swing.SwingUtilities;

import com.brirelio.pro.config.ProConfigBootstrap;
import com.brirelio.pro.license.CliLicenseCheck;
import com.brirelio.pro.license.ProLicensing;
import com.brirelio.pro.license.ui.LicenseGate;
import com.brirelio.view.AppTheme;
import com.brirelio.view.IGenerator;
import com.brirelio.view.LanguageSettings;
import com.brirelio.view.main.MainFrame;

/**
 * Starts SEPA Generator Pro. Without arguments: the licence gate, then the main window. With
 * arguments: the licence check for the command line, then the command-line generation.
 */
public final class Generator {

    private Generator() {
    }

    public static void main(String[] args) throws Exception {
        ProConfigBootstrap.initialise();
        LanguageSettings.applyAtStartup();
        if (args.length > 0) {
            if (!CliLicenseCheck.check(ProLicensing.service(), ProLicensing.trial())) {
                System.exit(1);
            }
            System.exit(commandLine(args));
        }
        SwingUtilities.invokeAndWait(AppTheme::install);
        boolean[] licensed = new boolean[1];
        SwingUtilities.invokeAndWait(
                () -> licensed[0] = LicenseGate.ensureLicensed(ProLicensing.service(), ProLicensing.trial()));
        if (!licensed[0]) {
            System.exit(0);
        }
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = new MainFrame(generator());
            frame.setVisible(true);
            frame.getLicenseIndicator().startBackgroundRevalidation();
            frame.getBackupUi().start(frame);
        });
    }

    /** The generator behind the windows; the file generator tab becomes its view. */
    static IGenerator generator() {
        return new SepaFileGenerator(null);
    }

    /** Runs the command-line generation (see {@link CommandLineGeneration}). Returns the exit code. */
    static int commandLine(String[] args) {
        return new CommandLineGeneration(System.out, System.err).run(args);
    }
}
