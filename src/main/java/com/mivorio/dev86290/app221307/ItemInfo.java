/*
 * Entry of an ItemContainer holding name, uri, artist and album, all empty by default, plus a
 * fresh, empty children list.
 */
package com.mivorio.dev86290.app221307;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo {
  final ItemContainer owner;

  String name;
  String uri;
  String artist;
  String album;
  
  List children;

  private ItemInfo(ItemContainer container) {
    owner = container;

    name = "";
    uri = "";

    artist = "";
    album = "";

    children = new ArrayList();

  }

  ItemInfo(ItemContainer itemCont2, byte b) {
    this(itemCont2);
  }
}
