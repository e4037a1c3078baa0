/*
 * Writes each document it receives to standard output through its toString, one println per
 * document.
 */
package com.a9.cloudsearch.sdf.handlers;

import com.a9.cloudsearch.sdf.SdfDocument;

public class PrintingSdfDocumentHandler implements SdfDocumentHandler {

  @Override
  public final void add(final SdfDocument docToAdd) {
    printDocument(docToAdd);
  }
  
  private void printDocument(final SdfDocument doc) {
    System.out.println(doc);
  }
}
