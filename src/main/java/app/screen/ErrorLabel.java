package app.screen;

import g.a.a.y.a.k.j_2;

/**
 * Reports 90% of the items panel's A0(), read on each call. For example, 500 gives 450.
 */
class ErrorLabel extends j_2 {
	final ItemsLoader loader;
	ErrorLabel(ItemsLoader iloader, CharSequence text, j_2.a style) {
		super(text, style);
		loader = iloader;
	}
	
	@Override
	public float u() {
		return loader.panel.itemsContent.A0()*0.9f;
	}
}
