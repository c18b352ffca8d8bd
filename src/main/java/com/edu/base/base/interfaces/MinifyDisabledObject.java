package com.edu.base.base.interfaces;

/**
 * Marker for classes that Gson (de)serialises by field name: their members must keep their names
 * when the code is shrunk.
 */
public interface MinifyDisabledObject {
}
