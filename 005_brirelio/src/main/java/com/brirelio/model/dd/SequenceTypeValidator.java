/*
 * Implements the @ValidSequenceType check: blank values pass, leaving them to @NotBlank, and so
 * does any text SequenceType.fromCode recognizes; anything else fails with a localized message
 * that names the rejected value.
 */
package com.brirelio.model.dd;

import com.brirelio.model.i18n.ModelText;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class SequenceTypeValidator
		implements ConstraintValidator<ValidSequenceType, String> {

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		// Empty/null is handled by @NotBlank; parse errors only on non-empty garbage.
		if (value == null || value.trim().isEmpty()) {
			return true;
		}
		if (SequenceType.fromCode(value) != null) {
			return true;
		}
		// Without a context the value is still rejected, just with the default message.
		if (context != null) {
			context.disableDefaultConstraintViolation();
			context.buildConstraintViolationWithTemplate(
					ModelText.t("validation.sequenceType.unknown", escapeMessageParameter(value)))
					.addConstraintViolation();
		}
		return false;
	}

	/**
	 * Backslash-escapes \, {, } and $ so the raw input stays literal during message interpolation;
	 * for example, ${x} becomes \$\{x\}.
	 */
	private static String escapeMessageParameter(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '{' || c == '}' || c == '$') {
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
}
