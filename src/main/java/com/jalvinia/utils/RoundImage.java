/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.jalvinia.utils;

public class RoundImage  {
}
