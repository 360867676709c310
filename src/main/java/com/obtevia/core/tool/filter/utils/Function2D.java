/*
 * Declares a float-valued function of two float arguments.
 */
package com.obtevia.core.tool.filter.utils;

public interface Function2D {
  public float evaluate(float x, float y);
}
