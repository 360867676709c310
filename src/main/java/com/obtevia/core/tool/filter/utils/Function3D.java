/*
 * Declares a float-valued function of three float arguments.
 */
package com.obtevia.core.tool.filter.utils;

public interface Function3D {
  public float evaluate(float x, float y, float z);
}
