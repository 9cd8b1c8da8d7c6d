package com.brirelio.model;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/** BIC (ISO 9362): 4 letters bank, 2 letters country, 2 location, optional 3 branch. */
public class BicValidator implements ConstraintValidator<ValidBic, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        return SepaFieldNormalizer.bic(value).matches("[A-Z]{6}[A-Z2-9][A-NP-Z0-9]([A-Z0-9]{3})?");
    }
}
