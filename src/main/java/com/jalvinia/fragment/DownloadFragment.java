/*
 * Declares an empty class with no fields, methods or base class.
 */
package com.jalvinia.fragment;

public class DownloadFragment  {
}
