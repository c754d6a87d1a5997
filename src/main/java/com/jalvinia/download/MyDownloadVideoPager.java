/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalvinia.download;

public class MyDownloadVideoPager{
}
