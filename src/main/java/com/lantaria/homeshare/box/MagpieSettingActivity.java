/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.lantaria.homeshare.box;

public class MagpieSettingActivity {
}
