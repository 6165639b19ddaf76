package com.eltenix.core.data.consts;

/** How a currency was accrued; the engine passes the ordinal. */
public enum AccrualType {
    Earned,
    Purchased
}
