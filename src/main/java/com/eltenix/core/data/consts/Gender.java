/*
 * Player gender values, stored by ordinal, so their order matters.
 */
package com.eltenix.core.data.consts;

public enum Gender {
    Unknown,
    Male,
    Female
}
