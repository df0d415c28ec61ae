/*
 * The hors-série validation modes; TWAppManager maps the config string onto them by exact constant
 * name.
 */
package com.ixtazo.twpublishing.api;

public enum TWHorsSerieValidationEnum {
    NONE,
    BOTH
}
