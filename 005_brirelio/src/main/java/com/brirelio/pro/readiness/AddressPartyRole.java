package com.brirelio.pro.readiness;

import com.brirelio.i18n.I18n;
import com.brirelio.i18n.UiLanguage;
import com.brirelio.service.i18n.ServiceText;

/**
 * The party roles whose postal address can appear in a SEPA payment message.
 */
public enum AddressPartyRole {

    INITIATING_PARTY,

    DEBTOR,

    ULTIMATE_DEBTOR,

    CREDITOR,

    ULTIMATE_CREDITOR;

    /** Returns a localized human-readable label for this role. */
    public String getDisplayLabel() {
        // Uses the current language from I18n; the overload below takes an explicit one.
        return getDisplayLabel(I18n.language());
    }

    /** Returns a localized human-readable label for this role in a language. */
    public String getDisplayLabel(UiLanguage language) {
        switch (this) {
            case INITIATING_PARTY:
                return ServiceText.in(language).t("readiness.role.initiatingParty");
            case DEBTOR:
                return ServiceText.in(language).t("readiness.role.debtor");
            case ULTIMATE_DEBTOR:
                return ServiceText.in(language).t("readiness.role.ultimateDebtor");
            case CREDITOR:
                return ServiceText.in(language).t("readiness.role.creditor");
            // The default branch serves ULTIMATE_CREDITOR; a new constant without its own case
            // would silently get that label.
            default:
                return ServiceText.in(language).t("readiness.role.ultimateCreditor");
        }
    }
}
