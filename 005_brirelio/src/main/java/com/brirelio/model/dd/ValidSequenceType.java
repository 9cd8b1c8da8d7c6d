package com.brirelio.model.dd;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/** A sequence type FRST, RCUR, FNAL or OOFF; null or blank passes. */
@Documented
@Constraint(validatedBy = SequenceTypeValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidSequenceType {

    String message() default "{validation.sequenceType.invalid}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
