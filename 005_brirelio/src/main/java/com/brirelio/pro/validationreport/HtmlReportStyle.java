package com.brirelio.pro.validationreport;

/**
 * The style sheet shared by the HTML reports (page, banner, facts, issue tables, badges); it
 * defines the {@code --accent} and {@code --ink} colours the report-specific rules use.
 */
final class HtmlReportStyle {

    private HtmlReportStyle() {
    }

    static String css() {
        return ":root{--accent:#0f766e;--ink:#1f2937}\n"
                + "body{font-family:-apple-system,'Segoe UI',Roboto,Arial,sans-serif;color:var(--ink);background:#f3f4f6;margin:0}\n"
                + ".page{max-width:960px;margin:24px auto;background:#fff;border-radius:8px;padding:24px 32px;box-shadow:0 1px 3px rgba(0,0,0,.1)}\n"
                + ".head{border-bottom:1px solid #e5e7eb;margin-bottom:16px;padding-bottom:8px}\n"
                + ".product,.publisher,.meta,.subtitle,.note,.disclaimer,.foot{color:#6b7280;font-size:13px}\n"
                + "h1{font-size:22px;margin:4px 0}h2{font-size:17px;margin:20px 0 8px}\n"
                + ".banner{border-radius:6px;padding:12px 16px;margin:12px 0;font-weight:600}\n"
                + ".banner-ok{background:#ecfdf5;color:#065f46;border:1px solid #a7f3d0}\n"
                + ".banner-warning{background:#fffbeb;color:#92400e;border:1px solid #fde68a}\n"
                + ".banner-error{background:#fef2f2;color:#991b1b;border:1px solid #fecaca}\n"
                + ".banner-sub,.banner-note{font-weight:400;font-size:13px;margin-top:4px}\n"
                + ".facts{display:flex;flex-wrap:wrap;gap:8px 24px;margin:12px 0}.fact{display:inline-block;margin:0 24px 8px 0}.fact .k{display:block;color:#6b7280;font-size:12px}.fact .v{font-weight:600}\n"
                + "table{border-collapse:collapse;width:100%;font-size:13px}th,td{text-align:left;padding:6px 8px;border-bottom:1px solid #e5e7eb;vertical-align:top}\n"
                + "th{background:#f9fafb}.empty{color:#6b7280;font-style:italic}\n"
                + ".badge{display:inline-block;border-radius:10px;padding:1px 8px;font-size:12px;font-weight:600;background:#e5e7eb}\n"
                + ".badge-error{background:#fee2e2;color:#991b1b}.badge-warning{background:#fef3c7;color:#92400e}"
                + ".badge-ok{background:#d1fae5;color:var(--accent)}\n"
                + ".foot{border-top:1px solid #e5e7eb;margin-top:24px;padding-top:8px}\n"
                + "@media print{body{background:#fff}.page{box-shadow:none;margin:0}}\n";
    }
}
