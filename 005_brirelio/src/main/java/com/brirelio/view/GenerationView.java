package com.brirelio.view;

import java.util.List;

/** Render reusable workflow feedback without coupling service code to Swing components. */
public interface GenerationView {

    /**
     * Implementations decide how these are shown; callers pass only text and data.
     */
    void showSuccessMessage(String message, String path);

    void showTableResult(List<String> resultData);

    void showErrorMessage(String errorMessage);
}
