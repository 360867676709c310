/*
 * Declares a float-valued function of one float argument.
 */
package com.obtevia.core.tool.filter.utils;

public interface Function1D {
  public float evaluate(float x);
}
