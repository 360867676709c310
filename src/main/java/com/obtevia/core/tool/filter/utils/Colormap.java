package com.obtevia.core.tool.filter.utils;

/**
 * Maps a float value to a packed colour int.
 */
public interface Colormap {
  // Map a value to a color.
  public int getColor(float x);
}
