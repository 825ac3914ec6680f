// Local stand-in for the unavailable MaterialStyledDialogs library (com.github.javiersantos),
// built on afollestad material-dialogs 0.9.6.0; only the members this app calls.
package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Header style of a MaterialStyledDialog.
 */
public enum Style {
    HEADER_WITH_ICON
}
