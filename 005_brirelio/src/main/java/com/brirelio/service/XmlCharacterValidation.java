package com.brirelio.service;

import com.brirelio.service.i18n.ServiceText;
import com.opencsv.bean.CsvBindByName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds characters that XML 1.0 cannot carry (control characters other than tab, line feed and
 * carriage return, U+FFFE, U+FFFF, unpaired surrogates) in the text fields of an input bean and of
 * the project's beans it holds. Each finding names the field by its input column when it has
 * one, else by its property name.
 */
public final class XmlCharacterValidation {

    private XmlCharacterValidation() {
    }

    /** One field holding a character XML cannot carry. */
    public static final class Finding {
        private final String fieldKey;
        private final int codePoint;
        private final int position;

        Finding(String fieldKey, int codePoint, int position) {
            this.fieldKey = fieldKey;
            this.codePoint = codePoint;
            this.position = position;
        }

        /** The input column (e.g. {@code IBAN}) or property name of the field. */
        public String getFieldKey() {
            return fieldKey;
        }

        public String message() {
            return ServiceText.t("xmlCharacter.invalid", fieldKey, String.format("U+%04X", codePoint),
                    String.valueOf(position));
        }
    }

    /** What to do about a finding. */
    public static String suggestion() {
        return ServiceText.t("xmlCharacter.suggestion");
    }

    /** The findings of {@code bean}, at most one per field; empty for null. */
    public static List<Finding> scan(Object bean) {
        List<Finding> findings = new ArrayList<>();
        scan(bean, findings, 0);
        return findings;
    }

    private static void scan(Object bean, List<Finding> findings, int depth) {
        if (bean == null || depth > 8) {
            return;
        }
        if (bean instanceof Collection) {
            for (Object item : (Collection<?>) bean) {
                scan(item, findings, depth + 1);
            }
            return;
        }
        for (Class<?> type = bean.getClass(); type != null && type.getName().startsWith("com.brirelio."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(bean);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    continue;
                }
                if (value instanceof String) {
                    check((String) value, key(field), findings);
                } else {
                    scan(value, findings, depth + 1);
                }
            }
        }
    }

    private static String key(Field field) {
        CsvBindByName column = field.getAnnotation(CsvBindByName.class);
        return column != null && !column.column().isEmpty() ? column.column() : field.getName();
    }

    private static void check(String value, String fieldKey, List<Finding> findings) {
        for (int i = 0; i < value.length(); ) {
            int cp = value.codePointAt(i);
            if (!allowed(cp)) {
                findings.add(new Finding(fieldKey, cp, i + 1));
                return;
            }
            i += Character.charCount(cp);
        }
    }

    /** XML 1.0 Char production. */
    static boolean allowed(int cp) {
        return cp == 0x9 || cp == 0xA || cp == 0xD || (cp >= 0x20 && cp <= 0xD7FF)
                || (cp >= 0xE000 && cp <= 0xFFFD) || (cp >= 0x10000 && cp <= 0x10FFFF);
    }
}
