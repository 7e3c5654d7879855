/*
 * Holds no state: a final class with no declared fields or methods.
 */
package com.garmevex.dictate.rules.domain.model;

public final class EmptyModel {}
