package com.brirelio.model;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/** Reports each of {@link InitiatingPartyIdentifier#problems()} as its own violation. */
public class InitiatingPartyIdentifierValidator
        implements ConstraintValidator<ValidInitiatingPartyIdentifier, InitiatingPartyIdentifier> {

    @Override
    public boolean isValid(InitiatingPartyIdentifier value, ConstraintValidatorContext context) {
        if (value == null || value.problems().isEmpty()) {
            return true;
        }
        if (context != null) {
            context.disableDefaultConstraintViolation();
            for (String problem : value.problems()) {
                context.buildConstraintViolationWithTemplate(PostalAddressValidator.escape(problem))
                        .addConstraintViolation();
            }
        }
        return false;
    }
}
