/*
 * Receives each completed SdfDocument that a parser passes to it.
 */
package com.a9.cloudsearch.sdf.handlers;

import com.a9.cloudsearch.sdf.SdfDocument;

public interface SdfDocumentHandler {
  public void add(SdfDocument doc);
}
