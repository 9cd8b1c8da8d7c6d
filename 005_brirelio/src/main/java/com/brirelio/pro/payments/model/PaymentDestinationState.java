package com.brirelio.pro.payments.model;

/** Whether the archived XML of an export was also copied to the file the user chose. */
public enum PaymentDestinationState {

    ARCHIVED_PENDING_DESTINATION,
    SAVED
}
