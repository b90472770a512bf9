package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's search service (the vendor jar is served by no registry).
 * The app only declares a field of this type, so it has no members.
 */
public class MKSearch {
}
