package com.brirelio.pro.collections.model;

/** Whether the archived XML of an export was also copied to the file the user chose. */
public enum DestinationState {

    ARCHIVED_PENDING_DESTINATION,
    SAVED
}
