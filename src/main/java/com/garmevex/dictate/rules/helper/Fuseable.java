package com.garmevex.dictate.rules.helper;

import java.util.List;

/**
 * Something Fuse can search: the text properties it is matched by.
 */
public interface Fuseable {
    List<FuseableProperty> getProperties();
}
