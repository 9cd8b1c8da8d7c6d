package com.brirelio.pro.payments.ui;

import com.brirelio.pro.payments.PaymentIssue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The error outline on a payment form's fields: each field name is registered with its inputs, and the
 * inputs of the fields named by issues are marked. A text input loses its mark as soon as it is edited.
 */
final class PaymentFieldErrors
{
    /**
     * Insertion order is kept, so the input that show() returns for focus is the first registered
     * among the offending fields.
     */
    private final Map<String, List<JComponent>> inputs = new LinkedHashMap<>();

    /**
     * Registering a field again adds to its existing group. Registering the same component twice
     * adds it twice and gives it a second listener.
     */
    void register(String field, JComponent... components)
    {
        List<JComponent> group = inputs.get(field);
        if (group == null)
        {
            group = new ArrayList<>();
            inputs.put(field, group);
        }
        for (JComponent input : components)
        {
            group.add(input);
            if (input instanceof JTextComponent)
            {
                // a field that has changed is no longer the value that was rejected, so it stops saying so
                ((JTextComponent) input).getDocument().addDocumentListener(
                        new DocumentListener()
                        {
                            @Override
                            public void insertUpdate(DocumentEvent event)
                            {
                                // Any change to the document clears the mark, including text set
                                // by code rather than typed.
                                clear(input);
                            }

                            @Override
                            public void removeUpdate(DocumentEvent event)
                            {
                                clear(input);
                            }

                            @Override
                            public void changedUpdate(DocumentEvent event)
                            {
                                clear(input);
                            }
                        });
            }
        }
    }

    /** Marks the fields the issues offend and returns the first to give focus to, or null. */
    JComponent show(List<PaymentIssue> issues)
    {
        // Earlier marks are removed first, so fields that no longer have an issue lose their
        // outline.
        clearAll();
        Set<String> offending = new HashSet<>();
        for (PaymentIssue issue : issues)
        {
            // Issues with no field mark nothing.
            if (issue.getField() != null)
            {
                offending.add(issue.getField());
            }
        }
        JComponent first = null;
        // Inputs are visited in registration order, not in the order of the issues.
        for (Map.Entry<String, List<JComponent>> entry : inputs.entrySet())
        {
            if (!offending.contains(entry.getKey()))
            {
                continue;
            }
            for (JComponent input : entry.getValue())
            {
                input.putClientProperty("JComponent.outline", "error");
                if (first == null)
                {
                    first = input;
                }
            }
        }
        return first;
    }

    void clearAll()
    {
        for (List<JComponent> group : inputs.values())
        {
            for (JComponent input : group)
            {
                clear(input);
            }
        }
    }

    static boolean isMarked(JComponent input)
    {
        return "error".equals(input.getClientProperty("JComponent.outline"));
    }

    private static void clear(JComponent input)
    {
        // The property is removed only when it holds "error", so an outline value other than
        // "error" is left in place.
        if (isMarked(input))
        {
            input.putClientProperty("JComponent.outline", null);
        }
    }
}
