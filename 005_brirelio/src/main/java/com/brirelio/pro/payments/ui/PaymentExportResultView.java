package com.brirelio.pro.payments.ui;

import com.brirelio.pro.payments.export.PaymentExportOutcome;
import com.brirelio.pro.payments.model.PaymentExportRecord;
import com.brirelio.view.custom.GenerationResultCard;
import com.brirelio.view.i18n.Ui;

import java.io.File;

/**
 * What the result of one export shows: whether the file was saved, the texts that follow from that, and
 * how a result card is filled in.
 */
final class PaymentExportResultView
{
    private final PaymentExportRecord exportRecord;
    // decided once from the outcome; every text shown follows from it
    private final boolean fileAchieved;
    private final File file;
    private final String problem;

    /**
     * Private, so every instance comes from of() and its fileAchieved, file and texts always
     * agree.
     */
    private PaymentExportResultView(PaymentExportRecord exportRecord, boolean fileAchieved, File file,
            String problem)
    {
        this.exportRecord = exportRecord;
        this.fileAchieved = fileAchieved;
        this.file = file;
        this.problem = problem;
    }

    /**
     * A null requested file counts as not saved even when the outcome reports the destination
     * saved. file() is null whenever isSaved() is false.
     */
    static PaymentExportResultView of(PaymentExportOutcome outcome, File requested)
    {
        // the export only counts as saved when there is also a file to offer
        boolean achieved = outcome.isSavedToDestination() && requested != null;
        return new PaymentExportResultView(outcome.getRecord(), achieved, achieved ? requested : null,
                outcome.getDestinationProblem());
    }

    /** The identifier of the export record. */
    String exportId()
    {
        return exportRecord.getId();
    }

    boolean isSaved()
    {
        return fileAchieved;
    }

    File file()
    {
        return file;
    }

    String title()
    {
        return fileAchieved ? Ui.t("payments.result.title.saved") : Ui.t("payments.result.title.pending");
    }

    /** The detail under the title when the file was not saved: the reason and a further explanation. Null
        when it was saved. */
    String pendingDetailHtml()
    {
        if (fileAchieved)
        {
            return null;
        }
        // A null, empty or whitespace-only problem falls back to the default reason.
        String reason = problem == null || problem.trim().isEmpty() ? Ui.t("payments.result.pending.defaultReason")
                : problem;
        // The reason and the explanation go on two lines of one HTML label, each passed through
        // PaymentsUi.escape.
        return "<html>" + PaymentsUi.escape(reason) + "<br>"
                + PaymentsUi.escape(Ui.t("payments.result.pending.detail")) + "</html>";
    }

    /** The line under the totals, naming the message identifier. */
    String secondaryText()
    {
        return fileAchieved ? Ui.t("payments.result.secondary.saved", exportRecord.getMessageId())
                : Ui.t("payments.result.secondary.pending", exportRecord.getMessageId());
    }

    /** Fills in the result card with this outcome, its file and the export's figures. */
    void applyTo(GenerationResultCard result)
    {
        if (fileAchieved)
        {
            result.setOutcome(title(), "circle-check.svg", "App.successColor");
        }
        else
        {
            result.setOutcome(title(), "triangle-alert.svg", "App.warningColor");
        }
        // The card receives null here whenever the file was not saved.
        result.setFile(file);
        result.setCountTitle(Ui.t("payments.result.countTitle"));
        result.setDateTitle(Ui.t("payments.result.dateTitle"));
        result.setStats(String.valueOf(exportRecord.getTransactionCount()),
                PaymentsFormat.euros(exportRecord.getTotalAmount()),
                PaymentsFormat.date(exportRecord.getExecutionDate()));
        // Without a format version, null is passed on instead of a schema identifier.
        result.setXsdPassed(exportRecord.getVersion() == null ? null : exportRecord.getVersion().getSchemaId());
    }
}
