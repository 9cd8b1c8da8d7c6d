package com.brirelio.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/** A postal address whose parts fit the SEPA rules; null or empty passes. */
@Documented
@Constraint(validatedBy = PostalAddressValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidPostalAddress {

    String message() default "{validation.postalAddress.invalid}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /** Whose address it is (e.g. "creditor", "debtor", "beneficiary"), used in the messages. */
    String label() default "creditor";
}
