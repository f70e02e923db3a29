/*
 * Outcomes that InjectedToolReceiptRegistry.classify assigns to a tool slot.
 */
package com.bridevan.orion.brush.fawe.receipt;

public enum SlotVerdict {
    WRITABLE,
    OWNED,
    FOREIGN,
    UNKNOWN
}
