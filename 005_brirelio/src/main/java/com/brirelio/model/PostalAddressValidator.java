package com.brirelio.model;

import com.brirelio.model.i18n.ModelText;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * A structured address, when given, needs a town and an ISO country code; each part keeps the
 * ISO 20022 length. Each problem is reported on the part concerned (e.g. {@code postalAddress.town}).
 */
public class PostalAddressValidator implements ConstraintValidator<ValidPostalAddress, PostalAddress> {

    private String label;

    @Override
    public void initialize(ValidPostalAddress annotation) {
        label = annotation.label();
    }

    @Override
    public boolean isValid(PostalAddress address, ConstraintValidatorContext context) {
        if (address == null || address.isEmpty()) {
            return true;
        }
        String who = ModelText.t("validation.postalAddress.party." + label);
        boolean valid = true;
        valid &= check(context, "street", length(address.getStreet()) <= 70, "validation.postalAddress.streetTooLong", who);
        valid &= check(context, "buildingNumber", length(address.getBuildingNumber()) <= 16, "validation.postalAddress.buildingNumberTooLong", who);
        valid &= check(context, "postcode", length(address.getPostcode()) <= 16, "validation.postalAddress.postcodeTooLong", who);
        valid &= check(context, "town", length(address.getTown()) > 0, "validation.postalAddress.townRequired", who)
                && check(context, "town", length(address.getTown()) <= 35, "validation.postalAddress.townTooLong", who);
        valid &= check(context, "country", length(address.getCountry()) > 0, "validation.postalAddress.countryRequired", who)
                && check(context, "country", address.getCountry().trim().matches("[A-Za-z]{2}"), "validation.postalAddress.countryFormat", who);
        return valid;
    }

    private static boolean check(ConstraintValidatorContext context, String part, boolean ok, String key, String who) {
        if (!ok && context != null) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(escape(ModelText.t(key, who)))
                    .addPropertyNode(part).addConstraintViolation();
        }
        return ok;
    }

    private static int length(String value) {
        return value == null ? 0 : value.trim().length();
    }

    /** Backslash-escapes \ { } and $ so a text is never read as a message parameter. */
    static String escape(String text) {
        return text.replaceAll("([\\\\{}$])", "\\\\$1");
    }
}
