package com.brirelio.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/** A valid BIC (8 or 11 characters); null or blank passes. */
@Documented
@Constraint(validatedBy = BicValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidBic {

    String message() default "{validation.bic.invalid}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
