/*
 * Declares a class with no fields or methods.
 */
package com.ls.utalk.resources;

public class StringSetReader {
}
