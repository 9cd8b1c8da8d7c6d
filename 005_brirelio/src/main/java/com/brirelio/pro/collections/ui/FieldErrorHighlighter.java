package com.brirelio.pro.collections.ui;

import com.brirelio.pro.collections.export.CollectionIssue;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** Outlines the dialog fields a domain issue points at, using FlatLaf's error outline, and clears each as the user edits it. */
final class FieldErrorHighlighter {

	/**
	 * Registration order decides which bad field show returns as first, regardless of issue order.
	 */
	private final Map<String, JComponent> inputs = new LinkedHashMap<String, JComponent>();

	/** Register an {@code input} under a {@code field} key; the matching issue field outlines it, and editing it clears the mark. */
	void register(final String field, final JComponent input) {
		inputs.put(field, input);
		// Text fields clear their mark on any document change and combo boxes on an action. Other
		// components stay marked until clearAll or the next show.
		if (input instanceof JTextComponent) {
			((JTextComponent) input).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) { clear(input); }
				@Override
				public void removeUpdate(DocumentEvent e) { clear(input); }
				@Override
				public void changedUpdate(DocumentEvent e) { clear(input); }
			});
		} else if (input instanceof JComboBox) {
			((JComboBox<?>) input).addActionListener(e -> clear(input));
		}
	}

	/** Clear the previous marks, then outline every registered field an issue points at and return the first of them (or null) for the caller to focus. */
	JComponent show(List<CollectionIssue> issues) {
		// Clears first, so fields no longer named by an issue lose their outline.
		clearAll();
		Set<String> bad = new HashSet<String>();
		for (CollectionIssue issue : issues) {
			// Issues without a field outline nothing.
			if (issue.getField() != null) {
				bad.add(issue.getField());
			}
		}
		JComponent first = null;
		for (Map.Entry<String, JComponent> entry : inputs.entrySet()) {
			if (bad.contains(entry.getKey())) {
				// FlatLaf draws a red outline for the "error" value of this client property.
				entry.getValue().putClientProperty("JComponent.outline", "error");
				if (first == null) {
					first = entry.getValue();
				}
			}
		}
		return first;
	}

	/** Remove every error outline. */
	void clearAll() {
		for (JComponent input : inputs.values()) {
			clear(input);
		}
	}

	/** Whether {@code input} is currently marked as an error. */
	static boolean isMarked(JComponent input) {
		return "error".equals(input.getClientProperty("JComponent.outline"));
	}

	private static void clear(JComponent input) {
		// Only the "error" value is removed, so any other outline value is left in place.
		if (isMarked(input)) {
			input.putClientProperty("JComponent.outline", null);
		}
	}
}
