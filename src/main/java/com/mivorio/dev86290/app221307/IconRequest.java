package com.mivorio.dev86290.app221307;

/**
 * Stores data for fetching an icon asynchronously
 */
final class IconRequest {
  final IconLoader owner;

  /**
   * Position in the icon array; defaults to 0.
   */
  public int position = 0;
  /**
   * May be null; deliveries then do nothing.
   */
  public DrawableTarget target;

  private IconRequest(IconLoader iconLoader) {
    owner = iconLoader;
  }

  IconRequest(IconLoader iconLoader, byte b) {
    this(iconLoader);
  }

}
