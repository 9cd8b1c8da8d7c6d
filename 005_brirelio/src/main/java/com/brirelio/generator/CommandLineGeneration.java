package com.brirelio.generator;

import com.brirelio.generator.i18n.GeneratorText;
import com.brirelio.model.PainVersion;
import com.brirelio.model.dd.DirectDebitScheme;
import com.brirelio.model.dd.DirectDebitVersion;
import com.brirelio.pro.mapping.PaymentTypeHeaderGuard;
import com.brirelio.view.GenerationView;

import java.io.PrintStream;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Generation from the command line:
 * {@code <input.csv|.xlsx> <output.xml> [--type=ct|dd] [--version=02|03|09|08] [--date=yyyy-MM-dd] [--scheme=CORE|B2B]}.
 * Credit transfers default to pain.001.001.03, direct debits to pain.008.001.08; the date
 * defaults to today. The debtor, or the direct debit creditor, comes from the configuration file.
 */
final class CommandLineGeneration implements GenerationView {

    private final PrintStream out;
    private final PrintStream err;
    private boolean failed;

    CommandLineGeneration(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    /** @return the exit code: 0 generated, 1 refused or failed, 2 wrong arguments */
    int run(String[] args) {
        List<String> files = new ArrayList<>();
        String type = "ct";
        String version = null;
        String scheme = "CORE";
        LocalDate date = LocalDate.now();
        try {
            for (String arg : args) {
                if (arg.startsWith("--type=")) {
                    type = arg.substring(7).toLowerCase();
                } else if (arg.startsWith("--version=")) {
                    version = arg.substring(10);
                } else if (arg.startsWith("--date=")) {
                    date = LocalDate.parse(arg.substring(7));
                } else if (arg.startsWith("--scheme=")) {
                    scheme = arg.substring(9);
                } else if (arg.startsWith("--")) {
                    throw new IllegalArgumentException(arg);
                } else {
                    files.add(arg);
                }
            }
            if (files.size() != 2 || !(type.equals("ct") || type.equals("dd"))) {
                throw new IllegalArgumentException(String.join(" ", args));
            }
        } catch (RuntimeException e) {
            err.println(GeneratorText.t("cli.usage"));
            return 2;
        }
        SepaFileGenerator generator = new SepaFileGenerator(this);
        if (type.equals("dd")) {
            DirectDebitScheme ddScheme = DirectDebitScheme.fromCode(scheme);
            DirectDebitVersion ddVersion = version == null ? DirectDebitVersion.DEFAULT : DirectDebitVersion.fromCode(version);
            if (ddScheme == null || ddVersion == null) {
                err.println(GeneratorText.t("cli.usage"));
                return 2;
            }
            generator.generateDirectDebit(files.get(0), files.get(1), date, ddScheme, ddVersion);
        } else {
            PainVersion painVersion = painVersion(version);
            if (painVersion == null) {
                err.println(GeneratorText.t("cli.usage"));
                return 2;
            }
            if (!SepaFileGenerator.isExcel(files.get(0)) && looksLikeDirectDebit(files.get(0))) {
                err.println(PaymentTypeHeaderGuard.CREDIT_TRANSFER_MODE_MESSAGE_CLI);
                return 1;
            }
            generator.generate(files.get(0), files.get(1), date, painVersion);
        }
        return failed ? 1 : 0;
    }

    private static PainVersion painVersion(String code) {
        if (code == null) {
            return PainVersion.PAIN_001_001_03;
        }
        for (PainVersion v : PainVersion.values()) {
            if (v.getCode().equals(code.trim()) || v.getSchemaId().equalsIgnoreCase(code.trim())) {
                return v;
            }
        }
        return null;
    }

    private static boolean looksLikeDirectDebit(String file) {
        try {
            return PaymentTypeHeaderGuard.looksLikeDirectDebit(Paths.get(file));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void showSuccessMessage(String message, String path) {
        out.println(message + ": " + path);
    }

    @Override
    public void showTableResult(List<String> resultData) {
        out.println(GeneratorText.t("cli.summary", resultData.get(0), resultData.get(1)));
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        failed = true;
        err.println(errorMessage);
    }
}
