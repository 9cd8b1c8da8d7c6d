package com.brirelio.pro.license.ui;

import com.brirelio.view.AppLinks;
import com.brirelio.view.ExternalLinks;

import java.awt.Component;

/**
 * Builds the address of the language-appropriate purchase page for Pro
 * through {@link AppLinks#localize(String)}.
 */
final class PurchaseLink {

    private PurchaseLink() {
    }

    /**
     * Computed on every call, so the language in effect when the link opens picks the page.
     */
    static String url() {
        return AppLinks.localize("https://shop.example/pro/buy/");
    }

    /**
     * Opens the purchase page, with {@code parent} as the owner of any
     * resulting dialog.
     */
    static void open(Component parent) {
        ExternalLinks.open(url(), parent);
    }
}
