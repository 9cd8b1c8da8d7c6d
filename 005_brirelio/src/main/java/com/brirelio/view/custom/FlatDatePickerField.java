package com.brirelio.view.custom;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import com.brirelio.i18n.I18n;
import com.brirelio.view.SvgIcons;
import com.toedter.calendar.JCalendar;

/**
 * A date typed in the UI language's short date form or picked from a calendar pop-up, limited to an optional
 * earliest and latest date.
 */
public class FlatDatePickerField extends JPanel {

    private final JTextField text = new JTextField(10);
    private final LocalDate min;
    private final LocalDate max;

    /** {@code min}/{@code max} may be {@code null} for no limit; {@code buttonSize} sizes the calendar button. */
    public FlatDatePickerField(LocalDate min, LocalDate max, Dimension buttonSize) {
        super(new BorderLayout(4, 0));
        setOpaque(false);
        this.min = min;
        this.max = max;
        JButton button = new JButton(SvgIcons.linkIcon("calendar.svg", "Label.foreground"));
        button.setPreferredSize(buttonSize);
        button.addActionListener(e -> showCalendar(button));
        add(text, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public JTextField getTextField() {
        return text;
    }

    /** The typed date, or {@code null} when blank, unreadable or outside the limits. */
    public LocalDate getDate() {
        try {
            LocalDate date = LocalDate.parse(text.getText().trim(), format());
            return (min != null && date.isBefore(min)) || (max != null && date.isAfter(max)) ? null : date;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public void setDate(LocalDate date) {
        text.setText(date == null ? "" : format().format(date));
    }

    private static DateTimeFormatter format() {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(I18n.locale());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (java.awt.Component child : getComponents()) {
            child.setEnabled(enabled);
        }
    }

    private void showCalendar(JButton anchor) {
        JCalendar calendar = new JCalendar();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate shown = getDate() != null ? getDate() : (min != null ? min : LocalDate.now());
        calendar.setDate(Date.from(shown.atStartOfDay(zone).toInstant()));
        if (min != null) {
            calendar.setMinSelectableDate(Date.from(min.atStartOfDay(zone).toInstant()));
        }
        if (max != null) {
            calendar.setMaxSelectableDate(Date.from(max.atStartOfDay(zone).toInstant()));
        }
        JPopupMenu popup = new JPopupMenu();
        popup.add(calendar);
        calendar.getDayChooser().addPropertyChangeListener("day", e -> {
            setDate(calendar.getDate().toInstant().atZone(zone).toLocalDate());
            popup.setVisible(false);
        });
        popup.show(anchor, 0, anchor.getHeight());
    }
}
