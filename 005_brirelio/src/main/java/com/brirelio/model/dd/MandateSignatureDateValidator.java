package com.brirelio.model.dd;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/** A mandate signature date is an ISO date (yyyy-MM-dd) not after today; null or blank passes. */
public class MandateSignatureDateValidator implements ConstraintValidator<ValidMandateSignatureDate, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        try {
            return !LocalDate.parse(value.trim()).isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
