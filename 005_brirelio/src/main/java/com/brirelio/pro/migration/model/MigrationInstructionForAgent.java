package com.brirelio.pro.migration.model;

/** An instruction for an agent: a code, a free text, or both. */
public final class MigrationInstructionForAgent {

    private final String code;
    private final String instructionInformation;

    public MigrationInstructionForAgent(String code, String instructionInformation) {
        this.code = code;
        this.instructionInformation = instructionInformation;
    }

    public String getCode() {
        return code;
    }

    public String getInstructionInformation() {
        return instructionInformation;
    }
}
