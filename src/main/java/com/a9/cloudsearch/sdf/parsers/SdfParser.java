package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.handlers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.handlers.SdfFieldHandler;

/**
 * Common push-parser contract for JSON and XML batches. Handlers are set before parse, and the
 * with methods return the parser so that configuration and parse can be chained. A handler left
 * null is simply not notified.
 */
public interface SdfParser {

  /**
   * For "push" parsers, it's nice to just throw the parse event at the handler
   * when an sdf document has been completely parsed.
   * Also in a fluid style, setting the handler could return the parser itself, allowing
   * a single method call to parse, perhaps with whatever hooks an implementation wants to provide.
   * e.g.
   * SdfParser p = new SdfJsonParser(is).withDocumentHandler(new myDocumentHandler());
   * p.parse();
   * @param docHandler A handler for Sdf documents when they have been successfully parsed.
   * @return the parser that has had the handler set
   */
  public SdfParser withDocumentHandler(final SdfDocumentHandler docHandler);

  /**
   * Fluidly set a handler that is notified when a field has been completely parsed.
   * @param fieldHandler the handler to notify on a completely parsed field name and value.
   * @return itself to allow fluid style setting, parsing and field handling.
   */
  public SdfParser withFieldHandler(final SdfFieldHandler fieldHandler);


  /**
   * Parse pushes each parsed sdf document to a previously registered SdfDocumentHandler for
   * each valid CloudSearch document that it parses.
   * Exceptions are thrown whenever the parse situation reaches an unrecoverable state.
   * A parser holds a strong reference to its handler, so that the handler can be notified of all
   * parsed fields and documents.
   * @throws CSSdfParseException when the input cannot be read or is not a valid sdf batch
   */
  public void parse() throws CSSdfParseException;
}
