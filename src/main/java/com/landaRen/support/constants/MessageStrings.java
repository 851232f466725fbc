package com.landaRen.support.constants;

/**
 * The same messages as {@link S}, under the name the login pages use: the fields are S's own.
 */
public class MessageStrings extends S {
}
