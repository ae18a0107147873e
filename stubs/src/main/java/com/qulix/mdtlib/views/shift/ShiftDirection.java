// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.views.shift;

/**
 * Direction in which ShiftFrameLayout moves its content.
 */
public enum ShiftDirection {
    Up
}
