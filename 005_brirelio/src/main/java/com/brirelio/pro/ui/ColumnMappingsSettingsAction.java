/*
 * Asks whether to manage credit transfer or direct debit column mappings, then opens the mapping
 * manager for that kind with a new MappingStore and an empty column list. Cancelling or closing
 * the question dialog opens nothing.
 */
package com.brirelio.pro.ui;

import com.brirelio.pro.mapping.MappingStore;
import com.brirelio.pro.mapping.PaymentKind;
import com.brirelio.view.i18n.Ui;

import java.awt.Window;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * Opens the shared PRO mapping manager for a payment-object family without
 * loading a source file. The user chooses credit transfers or direct debits.
 */
public final class ColumnMappingsSettingsAction {

    private ColumnMappingsSettingsAction() {
    }

    public static void open(Window owner) {
        PaymentKind kind = chooseKind(owner);
        if (kind == null) {
            return;
        }
        new MappingManagerDialog(owner, kind, new MappingStore(), Collections.emptyList()).setVisible(true);
    }

    private static PaymentKind chooseKind(Window owner) {
        Object[] options = {Ui.t("mapping.settings.creditTransfers"), Ui.t("mapping.settings.directDebits"), Ui.t("common.cancel")};
        int choice = JOptionPane.showOptionDialog(owner, Ui.t("mapping.settings.question"),
                Ui.t("mapping.settings.title"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        return kindForChoice(choice);
    }

    /**
     * Maps the option index to a kind. 0 gives credit transfers and 1 gives direct debits. Any
     * other value gives null, including 2 for Cancel and the negative value returned when the
     * dialog is closed.
     */
    static PaymentKind kindForChoice(int choice) {
        if (choice == 0) {
            return PaymentKind.CREDIT_TRANSFER;
        }
        if (choice == 1) {
            return PaymentKind.DIRECT_DEBIT;
        }
        return null;
    }
}
