package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's pop-up overlay (the vendor jar is served by no registry).
 * The app never creates one, so nothing is ever shown and hiding has nothing to do.
 */
public class PopupOverlay {
	public void hidePop() {
	}
}
