/*
 * Receives each field name and value as a parser completes it.
 */
package com.a9.cloudsearch.sdf.handlers;

public interface SdfFieldHandler {
  public void add(final String fieldName, final String fieldVal);
}
