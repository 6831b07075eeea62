/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.lorvaria.wifi.junkclean.net;

public class JunkCleanNetDataController {
}
